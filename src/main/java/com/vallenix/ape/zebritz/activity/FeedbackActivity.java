/*
 * Lets the user write free-text feedback and posts it to the server together with device
 * information. submitFeedback hides the keyboard and validates the text. Blank text or more than
 * 500 characters opens a message dialog instead of sending. When no user id exists yet, a trial
 * account is registered first, and posting happens only if that succeeds. postFeedback builds the
 * Feedback record, shows a thank-you toast on success and closes the screen one second later.
 * Backing out with any text typed asks for confirmation through DiscardFeedbackDialog.
 */
package com.vallenix.ape.zebritz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.api.ZebritzApi;
import com.vallenix.ape.zebritz.data.Feedback;
import com.vallenix.ape.zebritz.data.PhoneInfo;
import com.google.gson.JsonObject;

import unnamed.ApiCallback;
import unnamed.AppContext;
import unnamed.AppVersionInfo;
import unnamed.BasePage;
import unnamed.BindView;
import unnamed.ConfirmDialog;
import unnamed.KeyboardUtils;
import unnamed.LoginHelper;
import unnamed.LoginPage;
import unnamed.MessageDialog;
import unnamed.SingletonInstance;
import unnamed.StringUtils;
import unnamed.Toast;
import unnamed.UserManager;

public class FeedbackActivity extends BaseActivity {
    @BindView(R.id.image_back)
    ImageView backButton;
    @BindView(R.id.edit_feedback)
    EditText feedbackEdit;
    @BindView(R.id.button_submit)
    Button submitButton;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logged only on first creation, not when the activity is recreated.
        if (savedInstanceState == null) {
            SingletonInstance.getInstance().logEvent("Feedback", "enter");
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFeedback();
            }
        });
    }

    @Override
    public void onBackPressed() {
        SingletonInstance.getInstance().logClick("Feedback", "back");
        // This uses isEmpty, so whitespace-only text still triggers the discard prompt, while
        // submitFeedback treats such text as blank.
        if (!StringUtils.isEmpty(feedbackEdit.getText().toString())) {
            helper.getOrAddDialog(DiscardFeedbackDialog.class).setActivity(this);
        } else {
            super.onBackPressed();
        }
    }

    private void submitFeedback() {
        KeyboardUtils.hideSoftInput(getActivity(), feedbackEdit);

        // Declared final so the login callback below can post the same text.
        final String text = feedbackEdit.getText().toString();
        if (StringUtils.isBlank(text)) {
            helper.getOrAddDialog(EmptyContentDialog.class);
            return;
        }
        // Counted in Java chars: 500 passes and 501 opens the over-limit dialog.
        if (text.length() > 500) {
            helper.getOrAddDialog(OverLimitDialog.class);
            return;
        }
        SingletonInstance.getInstance().logClick("Feedback", "submit");

        // no account yet: sign in first, then post
        if (UserManager.getInstance().getUserId() == -1) {
            LoginHelper.registerTrial(this, new LoginHelper.LoginCallback() {
                @Override
                public void onSuccess() {
                    postFeedback(text);
                }

                // If trial registration fails, nothing is posted and no message is shown here.
                @Override
                public void onFailure() {
                }
            });
        } else {
            postFeedback(text);
        }
    }

    private void postFeedback(String text) {
        Feedback feedback = new Feedback();

        feedback.content = text;
        // The creation time comes from the device clock.
        feedback.createdTime = System.currentTimeMillis();
        feedback.deviceInfo = buildDeviceInfo();

        ZebritzApi.buildPostFeedback(feedback)
                .call(this, new ApiCallback<Feedback>() {
                    @Nullable
                    @Override
                    public Class<? extends BasePage> getPageClass() {
                        return LoginPage.class;
                    }

                    @Override
                    public void onSuccess(@Nullable Feedback result) {
                        super.onSuccess(result);
                        Toast.showToast("谢谢你的反馈");
                        // Finishing is delayed by 1000 ms so the thank-you toast is shown before
                        // the screen closes.
                        AppContext.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000L);
                    }

                    @Override
                    public void onFailure(@Nullable Throwable ex) {
                        super.onFailure(ex);
                        Toast.showToast("提交失败");
                    }
                });
    }

    /**
     * Builds the deviceInfo field as a JSON object serialized to a string. Because addProperty
     * always adds a primitive, the phone info is embedded as a property value rather than as a
     * nested object.
     */
    private static String buildDeviceInfo() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", UserManager.getInstance().getUserId());
        jsonObject.addProperty("userAccount", UserManager.getInstance().getAccount());
        jsonObject.addProperty("phoneInfo", PhoneInfo.build().writeJson());
        // Records "exists" or "none" depending on whether the SD card is ready.
        jsonObject.addProperty("sdcard", AppVersionInfo.isSdcardReady() ? "exists" : "none");
        jsonObject.addProperty("availableSpace", AppVersionInfo.getAvailableSpace());
        return jsonObject.toString();
    }

    /**
     * Shown when leaving with text typed: the positive button finishes the activity, and the
     * negative button just closes the dialog so the user can keep writing.
     */
    public static class DiscardFeedbackDialog extends ConfirmDialog {
        private Activity activity;

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String getDescription() {
            return "辛苦写的反馈不提交？";
        }

        @Override
        protected String getPositiveText() {
            return "不提交";
        }

        @Override
        protected String getNegativeText() {
            return "继续写";
        }

        @Override
        protected void onPositiveClick() {
            super.onPositiveClick();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Shown when the submitted text is blank.
     */
    public static class EmptyContentDialog extends MessageDialog {
        @Override
        protected String getDescription() {
            return "请填写意见或问题";
        }
    }

    /**
     * Shown when the text exceeds the 500-character limit checked in submitFeedback.
     */
    public static class OverLimitDialog extends MessageDialog {
        @Override
        protected String getDescription() {
            return "每条反馈不可超过500个字符";
        }
    }
}
