/*
 * Inflates one leaderboard row, caches its child views once, and fills them from a UserRank on
 * each bind call. create() stores the holder as the root view's tag, so it can be read back from
 * the view.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.data.User;
import com.vallenix.ape.zebritz.data.UserRank;
import com.zensazo.android.common.asyncimage.AsyncRoundImageView;

public class RankItemHolder {

    private View rootView;
    private ImageView rankImage;
    private TextView rankText;
    private AsyncRoundImageView avatarImage;
    private TextView nickNameText;
    private TextView provinceText;
    private TextView beatNumText;
    private TextView beatRateText;

    public static RankItemHolder create(Context context, ViewGroup parent) {
        View root = LayoutInflater.from(context).inflate(R.layout.view_game_rank_item, parent, false);
        RankItemHolder holder = new RankItemHolder(root);
        root.setTag(holder);
        return holder;
    }

    private RankItemHolder(View root) {
        rootView = root;
        rankImage = (ImageView) root.findViewById(R.id.image_rank);
        rankText = (TextView) root.findViewById(R.id.text_rank);
        avatarImage = (AsyncRoundImageView) root.findViewById(R.id.image_avatar);
        nickNameText = (TextView) root.findViewById(R.id.text_nick_name);
        provinceText = (TextView) root.findViewById(R.id.text_province);
        beatNumText = (TextView) root.findViewById(R.id.text_beat_num);
        beatRateText = (TextView) root.findViewById(R.id.text_beat_rate);
    }

    public View getView() {
        return rootView;
    }

    public void bind(UserRank rank, boolean showRate) {
        // Rank 0 means "no rank" and shows a text label. Ranks 1 to 3 show a gold, silver or
        // bronze image with empty text. Higher ranks clear the image and show the number.
        if (rank.rank == 0) {
            rankImage.setImageResource(0);
            rankText.setText("暂无");
        } else if (rank.rank <= 3) {
            rankImage.setImageResource(rank.rank == 1 ? R.drawable.gold :
                                       rank.rank == 2 ? R.drawable.silver :
                                                        R.drawable.bronze);
            rankText.setText("");
        } else {
            rankImage.setImageResource(0);
            rankText.setText(String.valueOf(rank.rank));
        }

        // Each field is set in both branches, so a reused row never keeps the previous user's
        // name, avatar or province.
        User user = rank.user;
        if (user != null && user.name != null) {
            nickNameText.setText(user.name);
        } else {
            nickNameText.setText("");
        }

        // Users with no avatar id, and rows with no user, show the bundled default avatar instead
        // of loading one, at size 100.
        if (user != null && !StringUtils.isEmpty(user.avatarId)) {
            avatarImage.loadUrl(AppBootstrap.getImageUrl(user.avatarId, 100));
        } else {
            avatarImage.setImageResource(R.drawable.avatar_icon);
        }

        if (user != null) {
            provinceText.setText(ProvinceRepository.getProvinceName(user.provinceId));
        } else {
            provinceText.setText("");
        }

        beatNumText.setText(String.valueOf(rank.victoryCount));

        if (showRate) {
            beatRateText.setVisibility(View.VISIBLE);
            // Converts the fraction to permille, then splits it into whole percent and one decimal
            // digit. For example, 0.1234 gives 123 permille and shows "12.3%", while 0.25 gives
            // 250 and shows "25%", because a zero decimal is dropped.
            int permille = Math.round((float) rank.victoryRate * 1000f);
            int integralPart = permille / 10;
            int decimalPart = permille % 10;
            beatRateText.setText(String.format("%d%s%%", integralPart, decimalPart == 0 ? "" : "." + decimalPart));
        } else {
            beatRateText.setVisibility(View.GONE);
        }
    }
}
