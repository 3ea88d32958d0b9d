/*
 * Fills the home misc tab from several singletons and keeps it current by three routes: refresh
 * re-reads everything, the user listener redraws the profile header, and broadcasts redraw the
 * promotion or show the about dot. onActivityCreated logs the page entry only on a fresh start,
 * wires the click listeners, registers the user listener and draws the tab once. onDestroy removes
 * the listener again. Click handlers log under the page name, play the button sound where shown,
 * and then navigate or toggle a setting.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.activity.AboutActivity;
import com.vallenix.ape.zebritz.activity.HomeActivity;
import com.vallenix.ape.zebritz.activity.WebActivity;
import com.vallenix.ape.zebritz.data.Profile;
import com.vallenix.ape.zebritz.data.Promotion;
import com.zensazo.android.common.asyncimage.AsyncRoundImageView;

/**
 * Home misc tab ("我的"). It shows the profile header (login when there is no profile, else edit
 * the profile), the music switch, the active promotion with its red dot, and the invite,
 * feedback and about rows. Frog page name "Mine".
 */
public class MiscFragment extends BaseFragment2 {
    @ViewId(id = R.id.profile_container)
    private ViewGroup profileContainer;
    @ViewId(id = R.id.image_avatar)
    private AsyncRoundImageView avatarImage;
    @ViewId(id = R.id.user_info_container)
    private ViewGroup userInfoContainer;
    @ViewId(id = R.id.text_nick_name)
    private TextView nickNameText;
    @ViewId(id = R.id.text_province)
    private TextView provinceText;
    @ViewId(id = R.id.text_grade)
    private TextView gradeText;
    @ViewId(id = R.id.btn_to_account)
    private TextView toAccountButton;

    @ViewId(id = R.id.switch_music)
    private CompoundButton musicSwitch;

    @ViewId(id = R.id.promotion_container)
    private ViewGroup promotionContainer;
    @ViewId(id = R.id.image_promotion)
    private AsyncRoundImageView promotionImage;
    @ViewId(id = R.id.text_promotion_title)
    private TextView promotionTitleText;
    @ViewId(id = R.id.text_promotion_desc)
    private TextView promotionDescText;
    @ViewId(id = R.id.image_promotion_red_dot)
    private ImageView promotionRedDot;

    @ViewId(id = R.id.view_invite)
    private View inviteView;
    @ViewId(id = R.id.view_feedback)
    private View feedbackView;
    @ViewId(id = R.id.about_container)
    private ViewGroup aboutContainer;
    @ViewId(id = R.id.image_about_red_dot)
    private ImageView aboutRedDot;

    @Override
    @NonNull
    protected View createContentView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_misc, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored fragment has saved state, so the entry event is logged once per fresh entry
        // and not again after recreation.
        if (savedInstanceState == null) {
            SingletonInstance.getInstance().logEvent("Mine", "enter");
        }
        // The listeners are bound before refresh, so refresh's setChecked passes through the
        // switch listener, which sees no change and does nothing.
        bindClickListeners();
        // userChangeListener is removed in onDestroy.
        UserManager.getInstance().addListener(userChangeListener);
        refresh();
    }

    private void bindClickListeners() {
        profileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playButtonSound();
                // The same container opens either login or the profile editor, depending on
                // whether a profile exists at the moment of the click.
                if (UserManager.getInstance().getProfile() == null) {
                    SingletonInstance.getInstance().logClick("Mine", "register");
                    PkNavigator.toLogin(getActivity());
                } else {
                    SingletonInstance.getInstance().logClick("Mine", "profile");
                    PkNavigator.toEditProfile(getActivity(), false);
                }
            }
        });

        // Example: with music stored as on, the user turns the switch off; false differs from
        // true, so the change is logged and false is stored. refresh setting true while true is
        // stored is ignored.
        musicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Also fires when refresh sets the stored state; only a change is passed on.
                if (isChecked != SoundManager.getInstance().isMusicEnabled()) {
                    SingletonInstance.getInstance().logClick("Mine", "music");
                    SoundManager.getInstance().setMusicEnabled(isChecked);
                }
            }
        });

        promotionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playButtonSound();
                Promotion promotion = PromotionHelper.getActivePromotion();
                // When no promotion is active at click time, the tap only plays the sound and logs
                // nothing.
                if (promotion == null) {
                    return;
                }
                SingletonInstance.getInstance().logClick("Mine", "promotion");
                // Clears the pending flag and tells HomeActivity, which drops the tab dot.
                PromotionHelper.markPromotionClicked();
                // A web URL takes precedence over a native route; when neither is set, the only
                // effect of the tap is clearing the flag.
                if (!StringUtils.isEmpty(promotion.webUrl)) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("WebActivity.url", promotion.webUrl);
                    intent.putExtra("WebActivity.title", promotion.title);
                    intent.putExtra("WebActivity.desc", promotion.description);
                    startActivity(intent);
                } else if (!StringUtils.isEmpty(promotion.nativeUrl)) {
                    NativeRouter.route(promotion.nativeUrl);
                }
            }
        });

        inviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingletonInstance.getInstance().logClick("Mine", "invite");
                // The next call casts the host to HomeActivity, so this fragment must sit in that
                // activity or the click throws.
                SoundManager.playButtonSound();
                // Shows the invitation overlay in Home's full_container.
                ((HomeActivity) getActivity()).showInvitationDialog();
            }
        });

        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingletonInstance.getInstance().logClick("Mine", "feedback");
                SoundManager.playButtonSound();
                PkNavigator.openFeedback(getActivity());
            }
        });

        aboutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingletonInstance.getInstance().logClick("Mine", "about");
                SoundManager.playButtonSound();
                startActivity(new Intent(getActivity(), AboutActivity.class));
            }
        });
    }

    /**
     * Reads the profile, the music setting, the promotion and the new-version flag again. Home
     * calls it when the grade may have moved on.
     */
    public void refresh() {
        refreshUserInfo();
        // This fires the switch listener only when the shown state differs, and then the new state
        // equals the stored value, so nothing is logged or saved.
        musicSwitch.setChecked(SoundManager.getInstance().isMusicEnabled());
        refreshPromotion();
        // Outside refresh, the about dot is changed only by the new_version broadcast, which can
        // show it but never hides it.
        aboutRedDot.setVisibility(VersionChecker.getInstance().hasNewVersion() ? View.VISIBLE : View.GONE);
    }

    private void refreshUserInfo() {
        Profile profile = UserManager.getInstance().getProfile();
        AvatarLoader.load(avatarImage, profile, 0);
        // When logged in, the header shows name, province and grade and hides the account button;
        // when logged out, it does the reverse.
        if (profile != null) {
            nickNameText.setText(profile.name);
            provinceText.setText(profile.getProvinceName());
            gradeText.setText(profile.getGradeString());
            userInfoContainer.setVisibility(View.VISIBLE);
            toAccountButton.setVisibility(View.GONE);
        } else {
            userInfoContainer.setVisibility(View.GONE);
            toAccountButton.setVisibility(View.VISIBLE);
        }
    }

    private void refreshPromotion() {
        Promotion promotion = PromotionHelper.getActivePromotion();
        if (promotion == null) {
            promotionContainer.setVisibility(View.GONE);
            return;
        }
        // Title and description are set on every call, so a changed promotion replaces the old
        // text.
        promotionContainer.setVisibility(View.VISIBLE);
        promotionTitleText.setText(promotion.title);
        promotionDescText.setText(promotion.description);
        if (!StringUtils.isEmpty(promotion.icon)) {
            promotionImage.loadUrl(promotion.icon);
        }
        // The dot follows the pending-new flag; once a click clears that flag, the
        // promotion_clicked broadcast runs this method again and hides the dot.
        promotionRedDot.setVisibility(PromotionHelper.isNewPromotionPending() ? View.VISIBLE : View.GONE);
    }

    @Override
    public BroadcastRegistry getBroadcastRegistry() {
        // Registers this fragment as the handler for three actions, on top of the parent's; each
        // addHandler returns the registry, so the calls chain.
        return super.getBroadcastRegistry().addHandler("new_version", this)
                .addHandler("new_promotion", this)
                .addHandler("promotion_clicked", this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        // The parent handles every broadcast first, whatever its action.
        super.onBroadcast(intent);
        // The registry is registered in onCreate, before the views exist.
        if (aboutRedDot == null) {
            return;
        }
        // new_version only shows the about dot, and both promotion actions redraw the whole
        // promotion block.
        if (intent.getAction().equals("new_version")) {
            aboutRedDot.setVisibility(View.VISIBLE);
        } else if (intent.getAction().equals("new_promotion")
                || intent.getAction().equals("promotion_clicked")) {
            refreshPromotion();
        }
    }

    /**
     * Created with the fragment and held in a field, so the same instance is passed to both
     * addListener and removeListener.
     */
    private UserManager.UserChangeListener userChangeListener = new UserManager.UserChangeListener() {
        @Override
        public void onUserChanged() {
            // A change while the host is disabled is skipped, so the header keeps showing the old
            // user until refresh runs again.
            if (delegate.isHostDisabled()) {
                return;
            }
            refreshUserInfo();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the add in onActivityCreated; without it the UserManager singleton would
        // keep a reference to this fragment and call it after it is destroyed.
        UserManager.getInstance().removeListener(userChangeListener);
    }
}
