/*
 * Runs one screen for both setting and resetting a password with an SMS code, and the "type"
 * intent extra picks between the two modes in initView. The same text watcher listens to all four
 * fields and calls checkBtnEnable, which decides when the send-code and submit buttons are
 * enabled. Both network calls report back through a DlCallback, and each callback posts its UI
 * work to _handler so it runs on the main thread. A successful code request starts a 30-second
 * countdown, and _timerIsRunning keeps checkBtnEnable from re-enabling the send-code button while
 * it runs. The loading view covers each request and gets the first chance to handle the back key.
 */
package com.obvalin.digitallife.ui.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.network.DLCMCCLoginUtils;
import com.obvalin.digitallife.ui.controls.DlToolbar;
import com.obvalin.digitallife.ui.controls.LoadingView;
import com.obvalin.digitallife.ui.models.LoginInfo;
import com.obvalin.digitallife.utils.DlCallback;
import com.obvalin.digitallife.utils.MobileNumberUtils;

public class ForgetPasswordActivity extends AppCompatActivity {

    private EditText _mobileNumberEt, _smsCodeEt, _passwordEt, _confirmPwdEt;
    private TextView _getSmsCodeTv, _commitTv;
    private ImageView _showPwdIv, _showConfirmPwdIv;
    private LoadingView _loadingView;
    private DlToolbar _toolbar;

    /**
     * The caret position saved on ACTION_DOWN and restored on ACTION_UP. One field serves both
     * password boxes, because each press and release happens on the same icon.
     */
    private int _passwordSelection;
    /**
     * This is true from a successful code request until the countdown ends. While it is set,
     * checkBtnEnable leaves the send-code button disabled even when the number is valid.
     */
    private boolean _timerIsRunning;

    /**
     * This is created in onCreate on the main thread, so runnables posted from network callbacks
     * update views on that thread.
     */
    private Handler _handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        initView();
        initListener();
        // This runs once before any typing so both buttons start in the right state, for example
        // disabled while all fields are empty. The handler is not built yet, but checkBtnEnable
        // does not use it.
        checkBtnEnable();
        _handler = new Handler();
    }

    private void initView() {
        _mobileNumberEt = (EditText) findViewById(R.id.act_forget_password_mobile_number_et);
        _smsCodeEt = (EditText) findViewById(R.id.act_forget_password_sms_code_et);
        _passwordEt = (EditText) findViewById(R.id.act_forget_password_password_et);
        _confirmPwdEt = (EditText) findViewById(R.id.act_forget_password_confirm_pwd_et);
        _showPwdIv = (ImageView) findViewById(R.id.act_forget_password_show_pwd_tv);
        _showConfirmPwdIv = (ImageView) findViewById(R.id.act_forget_password_show_confirm_pwd_tv);
        _getSmsCodeTv = (TextView) findViewById(R.id.act_forget_password_get_sms_code_tv);
        _commitTv = (TextView) findViewById(R.id.act_forget_password_commit_tv);
        _loadingView = (LoadingView) findViewById(R.id.act_forget_password_loading_view);
        _toolbar = (DlToolbar) findViewById(R.id.act_forget_password_toolbar);

        // Both password boxes start masked, and the eye icons only unmask them while pressed.
        _passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        _confirmPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // The mere presence of the extra selects set-password mode, whatever its value.
        if (getIntent().hasExtra("type")) {
            // 设置密码：手机号取自当前登录用户，不可编辑
            _toolbar.setToolbarMidTv("设置密码");
            _mobileNumberEt.setCursorVisible(false);
            _mobileNumberEt.setFocusable(false);
            _mobileNumberEt.setFocusableInTouchMode(false);
            // When no login instance exists, the box stays empty and locked, so the number is
            // never valid and both buttons stay disabled.
            if (LoginInfo.getInstance() != null) {
                _mobileNumberEt.setText("" + LoginInfo.getInstance().userInfo.mobile);
            }
        } else {
            // 忘记密码：手动输入手机号
            _mobileNumberEt.setCursorVisible(true);
            _mobileNumberEt.setFocusable(true);
            _mobileNumberEt.setFocusableInTouchMode(true);
            _mobileNumberEt.requestFocus();
        }


    }

    private void initListener() {
        _mobileNumberEt.addTextChangedListener(textWatcher);
        _smsCodeEt.addTextChangedListener(textWatcher);
        _passwordEt.addTextChangedListener(textWatcher);
        _confirmPwdEt.addTextChangedListener(textWatcher);

        _showPwdIv.setOnTouchListener(changePasswordStateListener);
        _showConfirmPwdIv.setOnTouchListener(changePasswordStateListener);

        _getSmsCodeTv.setOnClickListener(getSMSCodeListener);
        _commitTv.setOnClickListener(commitListener);
    }

    /**
     * This is a press-and-hold reveal. ACTION_DOWN shows the pressed icon's field as plain text
     * and ACTION_UP or ACTION_CANCEL masks it again. Changing the transformation method can move
     * the caret, so its position is read before the switch and set back after it.
     */
    private View.OnTouchListener changePasswordStateListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v == _showPwdIv) {
                        _passwordSelection = _passwordEt.getSelectionStart();
                        _passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        _passwordEt.setSelection(_passwordSelection);
                        _showPwdIv.setImageResource(R.drawable.denglu_ic_xianshimima_nor);
                    } else {
                        _passwordSelection = _confirmPwdEt.getSelectionStart();
                        _confirmPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        _confirmPwdEt.setSelection(_passwordSelection);
                        _showConfirmPwdIv.setImageResource(R.drawable.denglu_ic_xianshimima_nor);
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (v == _showPwdIv) {
                        _passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        _passwordEt.setSelection(_passwordSelection);
                        _showPwdIv.setImageResource(R.drawable.denglu_ic_yincangmima_nor);
                    } else {
                        _confirmPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        _confirmPwdEt.setSelection(_passwordSelection);
                        _showConfirmPwdIv.setImageResource(R.drawable.denglu_ic_yincangmima_nor);
                    }

                    break;
            }
            // Returning true consumes ACTION_DOWN, so this view goes on to receive the ACTION_UP
            // or ACTION_CANCEL that masks the field again.
            return true;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Every edit in any of the four fields rechecks both buttons.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkBtnEnable();
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private View.OnClickListener getSMSCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The loading view stays up until the callback's runnable hides it, on success or on
            // failure.
            showLoadingView();
            DLCMCCLoginUtils.getSMSCode(_mobileNumberEt.getText().toString(), "2",
                    new DlCallback<Boolean>() {
                        @Override
                        public void process(final Boolean result) {
                            _handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only on success does the countdown start and focus move to
                                    // the code box. On failure the button stays enabled so the
                                    // user can try again.
                                    if (result) {
                                        DLApplication.getInstance().shortToast("获取验证码成功");
                                        timer.start();
                                        _timerIsRunning = true;
                                        _getSmsCodeTv.setEnabled(false);
                                        _smsCodeEt.setFocusable(true);
                                        _smsCodeEt.requestFocus();
                                    } else {
                                        DLApplication.getInstance().shortToast("获取验证码失败");
                                    }
                                    dismissLoadingView();
                                }
                            });
                        }
                    });
        }
    };

    private View.OnClickListener commitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Equal passwords are the only check made on click. The length and number rules were
            // already enforced when checkBtnEnable enabled this button.
            if (!passwordEquals()) {
                DLApplication.getInstance().shortToast("请检查您输入密码是否一致");
            } else {
                showLoadingView();
                String mobile = _mobileNumberEt.getText().toString();
                String password = _passwordEt.getText().toString();
                String smsCode = _smsCodeEt.getText().toString();
                DLCMCCLoginUtils.resetPassword(mobile, password, smsCode, new DlCallback<String>() {
                    @Override
                    public void process(final String result) {
                        _handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null result means the reset succeeded and the screen closes.
                                // Any other string is shown to the user as the error text.
                                if (result == null) {
                                    finish();
                                    DLApplication.getInstance().shortToast("密码修改成功");
                                } else {
                                    DLApplication.getInstance().shortToast(result);
                                }
                                dismissLoadingView();
                            }
                        });
                    }
                });
            }
        }
    };

    /**
     * The countdown runs for 30000 ms with a tick every 1000 ms. It only starts after a successful
     * code request, and onDestroy cancels it.
     */
    private CountDownTimer timer = new CountDownTimer(30000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so a tick at 29980 ms left shows "(29)".
            _getSmsCodeTv.setText("重新获取(" + millisUntilFinished / 1000 + ")");
            _timerIsRunning = true;
        }

        @Override
        public void onFinish() {
            // This re-enables the button without checking the number again. The next edit runs
            // checkBtnEnable, which sets it from the number's validity.
            _getSmsCodeTv.setEnabled(true);
            _getSmsCodeTv.setText("获取验证码");
            _timerIsRunning = false;
        }
    };

    /**
     * Submit needs a valid mobile number, a non-empty code and both password boxes non-empty.
     * Whether the passwords match is checked only on click.
     */
    private void checkBtnEnable() {
        boolean checkMobile = isValidMobileNo(_mobileNumberEt.getText().toString());
        boolean checkSMSCode = _smsCodeEt.getText().length() > 0;
        boolean checkPassword = _passwordEt.getText().length() > 0 && _confirmPwdEt.getText().length() > 0;
        _commitTv.setEnabled(checkMobile && checkSMSCode && checkPassword);

        // While the countdown runs, the send-code button stays disabled even if the number is
        // still valid.
        if (!_timerIsRunning) {
            _getSmsCodeTv.setEnabled(checkMobile);
        }
    }

    private boolean passwordEquals() {
        return _passwordEt.getText().toString().equals(_confirmPwdEt.getText().toString());
    }

    public boolean isValidMobileNo(String mobileNo) {
        return MobileNumberUtils.isValidMobileNo(mobileNo);
    }

    private void showLoadingView() {
        _loadingView.setVisibility(View.VISIBLE);
    }

    private void dismissLoadingView() {
        // This hides the loading view only if it is visible, so calling it when already hidden
        // does nothing.
        if (_loadingView.getVisibility() == View.VISIBLE)
            _loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The loading view sees the back key first. When it returns true, the activity stays open.
        if (!_loadingView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops any pending tick or finish from touching this activity's views
        // after it is destroyed.
        timer.cancel();
        super.onDestroy();
    }
}
