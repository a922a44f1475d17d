/*
 * Runs the password sign-in screen, which the SMS-code screen opens for a result. The login button
 * stays enabled only while the number passes MobileNumberUtils and the password is non-empty.
 * Password login and one-tap login both get a token from DLCMCCLoginUtils and exchange it through
 * DlHttpProcessor.login. They post the outcome through _handler and report it with toasts rather
 * than dialogs. Success finishes with RESULT_OK so the calling screen closes as well, while
 * choosing SMS login or pressing back finishes without setting a result.
 */
package com.obvalin.digitallife.ui.activities;

import android.content.Intent;
import android.os.Bundle;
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
import com.obvalin.digitallife.network.DlHttpProcessor;
import com.obvalin.digitallife.ui.controls.LoadingView;
import com.obvalin.digitallife.utils.DlCallback;
import com.obvalin.digitallife.utils.MobileNumberUtils;
import com.obvalin.digitallife.utils.UserTraceUtils;

/**
 * 密码登录
 */
public class LoginWithPasswordActivity extends AppCompatActivity {

    private EditText _mobileNumberEt;
    private EditText _passwordEt;
    private ImageView _showPasswordIv;
    private TextView _forgetPasswordTv;
    private TextView _loginTv;
    private TextView _useSmsLoginTv;
    private TextView _autoLoginTv;
    private LoadingView _loadingView;
    private Handler _handler;

    /**
     * Caret position saved when the show-password icon is pressed and restored after both
     * switches, so toggling visibility keeps the cursor where it was.
     */
    private int _passwordSelection;

    /**
     * 文本框监听，只要文本有变化就会监听处理
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkLoginBtnEnable();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 点击显示密码按钮，切换成显示，离开之后切换成隐藏
     */
    private View.OnTouchListener changePasswordStateListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The password is shown only while the icon is held down. ACTION_DOWN reveals it, and
            // ACTION_UP or ACTION_CANCEL hides it again.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    _passwordSelection = _passwordEt.getSelectionStart();
                    _passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    _passwordEt.setSelection(_passwordSelection);
                    _showPasswordIv.setImageResource(R.drawable.denglu_ic_xianshimima_nor);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    _passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    _passwordEt.setSelection(_passwordSelection);
                    _showPasswordIv.setImageResource(R.drawable.denglu_ic_yincangmima_nor);
                    break;
            }
            // Returning true for every event, ACTION_DOWN included, keeps the later UP or CANCEL
            // events of the same gesture coming to this listener.
            return true;
        }
    };

    /**
     * 忘记密码监听器
     */
    private View.OnClickListener forgetPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Started from the view's context without asking for a result, so this screen stays
            // open behind it.
            v.getContext().startActivity(new Intent(v.getContext(), ForgetPasswordActivity.class));
        }
    };

    /**
     * 使用短信登录，即关闭自身，直接返回上一个页面
     */
    private View.OnClickListener useSmsLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No result is set, so the SMS screen receives RESULT_CANCELED and stays open.
            finish();
        }
    };

    /**
     * 登陆按钮监听
     */
    private View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLoadingView();
            String mobile = _mobileNumberEt.getText().toString();
            String password = _passwordEt.getText().toString();

            // A null token is reported as a wrong password. A non-null token still fails unless
            // DlHttpProcessor.login answers true.
            DLCMCCLoginUtils.getAccessTokenByPassword(mobile, password, new DlCallback<String>() {
                @Override
                public void process(String token) {
                    if (token != null) {
                        DlHttpProcessor.login(token, new DlCallback<Boolean>() {
                            @Override
                            public void process(final Boolean result) {
                                _handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result != null && result) {
                                            UserTraceUtils.traceLogin();
                                            DLApplication.getInstance().shortToast("登录成功");
                                            loginSuccessAndFinish();
                                        } else {
                                            DLApplication.getInstance().shortToast("登录失败");
                                        }
                                        // Hidden on both branches. On success this runs after
                                        // finish() is requested; finish() does not end the
                                        // activity at once, so the view can still be hidden.
                                        dismissLoadingView();
                                    }
                                });
                            }
                        });
                    } else {
                        _handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DLApplication.getInstance().shortToast("密码错误");
                                dismissLoadingView();
                            }
                        });
                    }
                }
            });


        }
    };

    /**
     * 一键登录
     */
    private View.OnClickListener autoLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLoadingView();
            // One-tap path: it reads no fields, so it works even while the login button is
            // disabled. A null token and a failed login both show the same message.
            DLCMCCLoginUtils.getAccessTokenAuto(new DlCallback<String>() {
                @Override
                public void process(String token) {
                    if (token != null) {
                        DlHttpProcessor.login(token, new DlCallback<Boolean>() {
                            @Override
                            public void process(final Boolean result) {
                                _handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result != null && result) {
                                            UserTraceUtils.traceLogin();
                                            DLApplication.getInstance().shortToast("登录成功");
                                            loginSuccessAndFinish();
                                        } else {
                                            DLApplication.getInstance().shortToast("登录失败");
                                        }
                                        dismissLoadingView();
                                    }
                                });
                            }
                        });
                    } else {
                        _handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DLApplication.getInstance().shortToast("登录失败");
                                dismissLoadingView();
                            }
                        });
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_password);

        // Views must be looked up before listeners are attached to them. checkLoginBtnEnable then
        // sets the login button's first state from the empty fields.
        initView();
        initListener();
        initLoad();
        checkLoginBtnEnable();
        _handler = new Handler();
    }

    /**
     * 获取控件资源
     */
    private void initView() {
        _mobileNumberEt = (EditText) findViewById(R.id.act_login_with_pwd_mobile_number_et);
        _showPasswordIv = (ImageView) findViewById(R.id.act_login_with_pwd_show_pwd_tv);
        _passwordEt = (EditText) findViewById(R.id.act_login_with_pwd_password_et);
        _forgetPasswordTv = (TextView) findViewById(R.id.act_login_with_pwd_forgot_pwd_tv);
        _loginTv = (TextView) findViewById(R.id.act_login_with_pwd_login_tv);

        _loadingView = (LoadingView) findViewById(R.id.act_login_with_pwd_loading_view);

        _useSmsLoginTv = (TextView) findViewById(R.id.act_login_with_pwd_use_password_tv);
        _autoLoginTv = (TextView) findViewById(R.id.act_login_with_pwd_auto_login_tv);

        // The password starts hidden; the touch listener swaps this method only while the icon is
        // held.
        _passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * 为控件添加监听器
     */
    private void initListener() {
        _mobileNumberEt.addTextChangedListener(textWatcher);
        _passwordEt.addTextChangedListener(textWatcher);

        _showPasswordIv.setOnTouchListener(changePasswordStateListener);
        _forgetPasswordTv.setOnClickListener(forgetPasswordListener);

        _useSmsLoginTv.setOnClickListener(useSmsLoginListener);

        _loginTv.setOnClickListener(loginListener);
        _autoLoginTv.setOnClickListener(autoLoginListener);
    }

    private void initLoad() {

    }

    /**
     * 文本框发生变化，验证登录按钮是否可以点击
     */
    private void checkLoginBtnEnable() {
        String mobile = _mobileNumberEt.getText().toString();
        boolean checkMobile = isValidMobileNo(mobile);
        boolean password = _passwordEt.getText().toString().length() > 0;
        _loginTv.setEnabled(checkMobile && password);
    }

    public boolean isValidMobileNo(String mobileNo) {
        return MobileNumberUtils.isValidMobileNo(mobileNo);
    }

    public void loginSuccessAndFinish() {
        // LoginActivity.onActivityResult checks for RESULT_OK under LOGIN_SUCCESS_REQUEST to close
        // itself as well.
        setResult(RESULT_OK);
        finish();
    }

    private void showLoadingView() {
        _loadingView.setVisibility(View.VISIBLE);
    }

    private void dismissLoadingView() {
        if (_loadingView.getVisibility() == View.VISIBLE)
            _loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // When the loading view consumes the press nothing else happens. Otherwise default back
        // handling finishes the screen with no result set.
        if (!_loadingView.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
