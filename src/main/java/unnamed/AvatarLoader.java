/*
 * Chooses between the bundled default avatar and an image URL built by AppBootstrap, depending on
 * whether an avatar id is present.
 */
package unnamed;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.data.Profile;
import com.zensazo.android.common.asyncimage.AsyncRoundImageView;

/**
 * 头像：有头像 id 时从图片服务加载，没有时显示缺省头像
 */
public class AvatarLoader {

    public static void load(AsyncRoundImageView imageView, Profile profile, int size) {
        // A null profile is treated like a missing id and shows the default.
        load(imageView, profile != null ? profile.avatarId : null, size);
    }

    /**
     * @param size 图片边长（像素），0 为原图
     */
    public static void load(AsyncRoundImageView imageView, String avatarId, int size) {
        if (StringUtils.isEmpty(avatarId)) {
            imageView.setImageResource(R.drawable.avatar_icon);
        } else {
            imageView.loadUrl(AppBootstrap.getImageUrl(avatarId, size));
        }
    }
}
