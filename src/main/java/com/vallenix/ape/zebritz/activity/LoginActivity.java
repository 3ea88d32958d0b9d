/*
 * Runs a phone-and-SMS-code sign-in screen. The code button validates the phone, asks the server
 * for a code and starts a 60-second countdown on itself. The login button validates both fields
 * and hands them to LoginHelper. CountdownTimer owns the code button's label and enabled state:
 * its handler calls updateCountdownButton once a second until the count reaches zero. A failed
 * login opens EditProfileActivity under request 1002 and this screen closes when that returns; a
 * successful one closes it after two seconds.
 */
package com.vallenix.ape.zebritz.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.api.ApeApi;
import com.zensazo.android.common.network.exception.HttpStatusException;

import unnamed.ApiCallback;
import unnamed.BindView;
import unnamed.KeyboardUtils;
import unnamed.LoginHelper;
import unnamed.PhoneUtils;
import unnamed.SingletonInstance;
import unnamed.StringUtils;
import unnamed.Toast;
import unnamed.UserManager;

public class LoginActivity extends BaseActivity {

    @BindView(id = R.id.image_back)
    ImageView backImage;

    @BindView(id = R.id.edit_phone)
    EditText phoneEdit;

    @BindView(id = R.id.edit_vericode)
    EditText vericodeEdit;

    @BindView(id = R.id.button_get_vericode)
    Button getVericodeButton;

    @BindView(id = R.id.button_login)
    Button loginButton;

    /**
     * One timer per screen. Its handler is built on the first start call, so it stays null until a
     * code has been requested, which onDestroy checks.
     */
    private CountdownTimer countdownTimer = new CountdownTimer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means a fresh launch, so the enter event is not logged again when the
        // activity is recreated with saved state.
        if (savedInstanceState == null) {
            SingletonInstance.getInstance().logEvent("Register", "enter");
        }

        initViews();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    private void initViews() {
        // Prefills the phone field with the stored number when there is one; otherwise the field
        // keeps its layout default.
        String phone = UserManager.getInstance().getPhone();
        if (UserManager.getInstance().getPhone() != null) {
            phoneEdit.setText(phone);
        }

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getVericodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingletonInstance.getInstance().logEvent("Register", "getCode");
                requestVericode();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingletonInstance.getInstance().logEvent("Register", "register");
                KeyboardUtils.hideSoftInput(getActivity(), phoneEdit);
                checkRegister();
            }
        });
    }

    private void requestVericode() {
        String phone = phoneEdit.getText().toString().trim();
        if (!checkPhone(getActivity(), phone)) {
            return;
        }
        // Disabling before the request stops repeated taps from sending duplicate code requests.
        // The button is re-enabled only by updateCountdownButton once the countdown reaches zero,
        // or at once when the request gets no answer.
        getVericodeButton.setEnabled(false);

        sendVericode(phone);
    }

    private void sendVericode(String phone) {
        ApeApi.buildGetVericodeCall(phone).enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(@Nullable Void data) {
                super.onSuccess(data);
                onVericodeSent();
            }

            @Override
            public void onFailure(@Nullable Throwable e) {
                super.onFailure(e);

                // 400 means a bad phone format. 403 is handled exactly like a successful send. Any
                // other HTTP status shows a failure toast. All three still start the 60-second
                // countdown. A failure without an answer (no network, timeout) shows the failure
                // toast and lets the user ask again at once.
                if (e instanceof HttpStatusException) {
                    int code = ((HttpStatusException) e).getStatusCode();
                    if (code == 400) {
                        onInvalidPhone();
                    } else if (code == 403) {
                        onForbidden();
                    } else {
                        Toast.showToast("获取验证码失败");
                        startCountdown(60);
                    }
                } else {
                    Toast.showToast("获取验证码失败");
                    updateCountdownButton(0);
                }
            }

            private void onInvalidPhone() {
                Toast.showToastWithFlag("手机号码格式不正确", false);
                startCountdown(60);
            }

            private void onForbidden() {
                onVericodeSent();
            }

            // Also reached for 403. Moves focus to the code field and puts the cursor after any
            // text already there, so the code can be typed straight away.
            private void onVericodeSent() {
                Toast.showToast("验证码发送成功");
                startCountdown(60);

                vericodeEdit.requestFocus();
                vericodeEdit.setSelection(vericodeEdit.getText().toString().length());
            }
        });
    }

    private void startCountdown(int s) {
        countdownTimer.start(s);
    }

    /**
     * Zero or less restores the label and enables the button; a positive value shows the remaining
     * seconds and keeps it disabled. It is called directly with 0 on failures with no answer, and
     * by each timer tick otherwise.
     */
    private void updateCountdownButton(int s) {
        if (s <= 0) {
            getVericodeButton.setText("获取验证码");
            getVericodeButton.setEnabled(true);
        } else {
            getVericodeButton.setText(String.valueOf(s));
            getVericodeButton.setEnabled(false);
        }
    }

    /**
     * The phone is checked before the code and each check returns at its first error. At most one
     * toast appears per tap, and nothing is sent unless both checks pass.
     */
    private void checkRegister() {
        String phone = phoneEdit.getText().toString().trim();
        String vericode = vericodeEdit.getText().toString().trim();
        if (!checkPhone(getActivity(), phone)) {
            return;
        }
        if (!checkVericode(getActivity(), vericode)) {
            return;
        }

        register(phone, vericode);
    }

    private static boolean checkPhone(Context activity, String phone) {
        String error = getPhoneError(activity, phone);
        if (StringUtils.isNotBlank(error)) {
            Toast.showToastWithFlag(error, false);
            return false;
        }

        return true;
    }

    /**
     * Returns null for a valid number. A blank entry gets the prompt message. Otherwise the length
     * must be exactly 11 and PhoneUtils must accept it; a 10-character entry such as 0123456789
     * gets the format message before PhoneUtils is consulted.
     */
    private static String getPhoneError(Context activity, String phone) {
        if (StringUtils.isBlank(phone)) {
            return "请输入手机号";
        } else if (phone.length() != 11 || !PhoneUtils.isValid(phone)) {
            return "手机号码格式不正确";
        }

        return null;
    }

    private static boolean checkVericode(Context activity, String vericode) {
        String error = getVericodeError(activity, vericode);
        if (StringUtils.isNotBlank(error)) {
            Toast.showToastWithFlag(error, false);
            return false;
        }

        return true;
    }

    /**
     * Only blankness and length are checked. A five-character entry such as 12345 gets the
     * incorrect-code message, while any six-character entry passes.
     */
    private static String getVericodeError(Context activity, String vericode) {
        if (StringUtils.isBlank(vericode)) {
            return "请输入短信验证码";
        } else if (vericode.length() != 6) {
            return "验证码不正确";
        }

        return null;
    }

    /**
     * On failure, opens the profile editor with its back control hidden, under request code 1002;
     * onActivityResult closes this screen when that returns. On success, the screen finishes two
     * seconds later through a new Handler.
     */
    private void register(String phone, String vericode) {
        LoginHelper.login(this, phone, vericode, new LoginHelper.LoginCallback() {
            @Override
            public void onFailure() {
                Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                intent.putExtra("hide_back", true);
                startActivityForResult(intent, 1002);
            }

            @Override
            public void onSuccess() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoginActivity.this.finish();
                    }
                }, 2000);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the profile editor closes this screen, whatever resultCode it carries.
        if (requestCode == 1002) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logged after super has handled the press. The back arrow routes through this method too,
        // so both the arrow and the system key are recorded.
        SingletonInstance.getInstance().logEvent("Register", "back");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running countdown stops with the screen.
        if (countdownTimer.handler != null) {
            // cancelPending dereferences the handler, which exists only after start has run; the
            // null check covers a screen closed before any code was requested.
            countdownTimer.cancelPending();
        }
    }

    /**
     * Ticks once per second, updating the vericode button until the count reaches zero.
     */
    class CountdownTimer {
        private int seconds;
        private Handler handler;

        /**
         * Sets the count, drops any tick still queued and sends one at once. Restarting
         * mid-countdown therefore replaces the old tick chain rather than running two.
         */
        void start(int s) {
            if (handler == null) {
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Each tick shows the current count, queues the next tick only while the
                        // count is positive, then decrements. Tracing start(60): the first tick
                        // shows 60 at once. Later ticks show 59 down to 1, a second apart. The
                        // tick sixty seconds after the start sees 0, resets and enables the
                        // button, and queues nothing, leaving seconds at -1.
                        updateCountdownButton(seconds);
                        if (seconds > 0) {
                            scheduleNext();
                        }
                        --seconds;
                    }
                };
            }

            seconds = s;
            cancelPending();
            handler.sendEmptyMessage(1);
        }

        private void cancelPending() {
            handler.removeMessages(1);
        }

        private void scheduleNext() {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }
}
