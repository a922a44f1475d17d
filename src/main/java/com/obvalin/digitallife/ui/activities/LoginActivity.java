/*
 * Runs the SMS-code sign-in screen. The user enters a mobile number, requests a code, and logs in
 * with it, or instead uses one-tap login or opens password login. Each login path first gets a
 * token from DLCMCCLoginUtils and then exchanges it through DlHttpProcessor.login. The outcome is
 * posted back through _handler, so the screen is updated on the thread that created the handler. A
 * text watcher enables the login and get-code buttons only for a valid number, and a 30-second
 * countdown keeps the get-code button disabled while it runs. Once READ_SMS is granted, an
 * observer on the SMS store fills in the code box, and onDestroy nulls _handler so later answers
 * are dropped.
 */
package com.obvalin.digitallife.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.network.DLCMCCLoginUtils;
import com.obvalin.digitallife.network.DlHttpProcessor;
import com.obvalin.digitallife.ui.controls.LoadingView;
import com.obvalin.digitallife.ui.dialogs.CheckUpdateDialog;
import com.obvalin.digitallife.utils.DlCallback;
import com.obvalin.digitallife.utils.DlPermissionManager;
import com.obvalin.digitallife.utils.MobileNumberUtils;
import com.obvalin.digitallife.utils.SMSReceiverObserver;
import com.obvalin.digitallife.utils.UserTraceUtils;

/**
 * 登录
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Request code for the password screen. onActivityResult closes this screen with RESULT_OK
     * when that screen returns RESULT_OK under this code.
     */
    private final static int LOGIN_SUCCESS_REQUEST = 100;

    private EditText _mobileNumberEt;
    private EditText _smsCodeEt;
    private TextView _loginTv;
    private TextView _getSmsCodeTv;
    private TextView _usePasswordTv;
    private TextView _autoLoginTv;
    private LoadingView _loadingView;
    private CheckUpdateDialog _alertDialog;
    private Handler _handler;
    private SMSReceiverObserver _smsObserver;
    /**
     * Set after a successful code request and cleared when the countdown finishes. While it is
     * set, checkLoginBtnEnable leaves the get-code button disabled even if the number is valid.
     */
    private boolean _timerIsRunning;

    /**
     * Takes a code from the SMS observer and posts it into the code field through _handler, doing
     * nothing once onDestroy has cleared the handler. Changing the field then fires the text
     * watcher, so the login button is re-checked.
     */
    private DlCallback<String> smsCallback = new DlCallback<String>() {
        @Override
        public void process(final String code) {
            if (checkHandler())
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        _smsCodeEt.setText(code);
                    }
                });
        }
    };

    /**
     * Registers an observer on the SMS content provider, with descendant URIs included. It runs
     * from onRequestPermissionsResult when READ_SMS is granted, and it is also handed to
     * DlPermissionManager.checkPermission. The observer is kept in _smsObserver so that onDestroy
     * can unregister it.
     */
    private DlPermissionManager.PermissionCallback permissionCallback = new DlPermissionManager.PermissionCallback() {
        @Override
        public void callback() {
            _smsObserver = new SMSReceiverObserver(new Handler(), smsCallback);
            getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, _smsObserver);
        }
    };

    /**
     * 文本框监听，只要文本有变化就会监听处理
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A change in either field re-evaluates both buttons.
            checkLoginBtnEnable();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 使用密码登录监听
     */
    private View.OnClickListener usePasswordLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(v.getContext(), LoginWithPasswordActivity.class);
            // Started for a result so that a successful password login can close this screen too.
            startActivityForResult(i, LOGIN_SUCCESS_REQUEST);
        }
    };

    /**
     * 登陆按钮监听（用短信登录）
     */
    private View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLoadingView();
            String mobileNumber = _mobileNumberEt.getText().toString();
            String smsCode = _smsCodeEt.getText().toString();
            // A null token means the code was rejected. Otherwise the token goes to
            // DlHttpProcessor.login, and its Boolean counts as success only when it is non-null
            // and true.
            DLCMCCLoginUtils.getAccessTokenBySMSCode(mobileNumber, smsCode, new DlCallback<String>() {
                @Override
                public void process(String token) {
                    if (token != null) {
                        DlHttpProcessor.login(token, new DlCallback<Boolean>() {
                            @Override
                            public void process(final Boolean result) {
                                if (checkHandler())
                                    _handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (result != null && result) {
                                                // RESULT_OK tells a screen that started this one for
                                                // a result that the user is now logged in.
                                                setResult(RESULT_OK);
                                                UserTraceUtils.traceLogin();
                                                DLApplication.getInstance().shortToast("登录成功");
                                                finish();
                                            } else {
                                                showAlertDialog("登录失败");
                                            }
                                            // The loading view is hidden on every posted branch,
                                            // success or failure.
                                            dismissLoadingView();
                                        }
                                    });
                            }
                        });
                    } else {
                        if (checkHandler())
                            _handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showAlertDialog("验证码错误");
                                    dismissLoadingView();
                                }
                            });
                    }
                }
            });
        }
    };

    /**
     * 获取短信验证码监听
     */
    private View.OnClickListener getSMSCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLoadingView();
            DLCMCCLoginUtils.getSMSCode(_mobileNumberEt.getText().toString(), "3", new DlCallback<Boolean>() {
                @Override
                public void process(final Boolean result) {
                    if (checkHandler())
                        _handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On success the countdown starts and the get-code button stays
                                // disabled until onFinish, and focus moves to the code field.
                                // _timerIsRunning is set here as well as in onTick, so a text
                                // change before the first tick cannot re-enable the button.
                                if (result) {
                                    DLApplication.getInstance().shortToast("获取验证码成功");
                                    timer.start();
                                    _timerIsRunning = true;
                                    _getSmsCodeTv.setEnabled(false);
                                    _smsCodeEt.setFocusable(true);
                                    _smsCodeEt.requestFocus();
                                } else {
                                    showAlertDialog("获取验证码失败");
                                }
                                dismissLoadingView();
                            }
                        });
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
            // One-tap path: the token comes from DLCMCCLoginUtils without any user input, then
            // follows the same login and result handling as the SMS path. A null token shows the
            // general login-failed message rather than the wrong-code one.
            DLCMCCLoginUtils.getAccessTokenAuto(new DlCallback<String>() {
                @Override
                public void process(String token) {
                    if (token != null) {
                        DlHttpProcessor.login(token, new DlCallback<Boolean>() {
                            @Override
                            public void process(final Boolean result) {
                                if (checkHandler())
                                    _handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (result != null && result) {
                                                setResult(RESULT_OK);
                                                UserTraceUtils.traceLogin();
                                                DLApplication.getInstance().shortToast("登录成功");
                                                finish();
                                            } else {
                                                showAlertDialog("登录失败");
                                            }
                                            dismissLoadingView();
                                        }
                                    });
                            }
                        });
                    } else {
                        if (checkHandler())
                            _handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showAlertDialog("登录失败");
                                    dismissLoadingView();
                                }
                            });
                    }
                }
            });
        }
    };

    /**
     * 短信验证码倒计时
     */
    private CountDownTimer timer = new CountDownTimer(30000L, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Counts down 30 seconds in 1-second ticks, and the label shows whole seconds left by
            // integer division. For example, 12,400 ms remaining shows 12.
            _getSmsCodeTv.setText("重新获取(" + millisUntilFinished / 1000 + ")");
            _timerIsRunning = true;
        }

        @Override
        public void onFinish() {
            // Re-enables the button whatever the current number is; the next text change checks it
            // against the number again.
            _getSmsCodeTv.setEnabled(true);
            _getSmsCodeTv.setText("获取验证码");
            _timerIsRunning = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();
        initListener();
        checkLoginBtnEnable();
        // The handler is created on the main thread, so runnables posted by the network and SMS
        // callbacks run there. It comes after checkLoginBtnEnable, which does not use it.
        _handler = new Handler();

        //动态申请权限，监听短信
        String[] permissionArray = {DlPermissionManager.getPermissionString(DlPermissionManager.PERMISSION_ACCESS_NETWORK_STATE),
                DlPermissionManager.getPermissionString(DlPermissionManager.PERMISSION_READ_PHONE_STATE),
                DlPermissionManager.getPermissionString(DlPermissionManager.PERMISSION_READ_SMS)};
        // Asks for network-state, phone-state and SMS permissions under request code 100.
        // onRequestPermissionsResult ignores the request code and acts only on READ_SMS.
        DlPermissionManager.checkPermission(this, permissionArray,
                100, permissionCallback);
    }

    /**
     * 获取控件资源
     */
    private void initView() {
        _mobileNumberEt = (EditText) findViewById(R.id.act_login_mobile_number_et);
        _getSmsCodeTv = (TextView) findViewById(R.id.act_login_get_sms_code_tv);
        _smsCodeEt = (EditText) findViewById(R.id.act_login_sms_code_et);

        _loginTv = (TextView) findViewById(R.id.act_login_login_tv);
        _usePasswordTv = (TextView) findViewById(R.id.act_login_use_password_tv);
        _autoLoginTv = (TextView) findViewById(R.id.act_login_auto_login_tv);

        _loadingView = (LoadingView) findViewById(R.id.act_login_loading_view);
    }

    /**
     * 添加各种监听
     */
    private void initListener() {
        _mobileNumberEt.addTextChangedListener(textWatcher);
        _smsCodeEt.addTextChangedListener(textWatcher);

        _getSmsCodeTv.setOnClickListener(getSMSCodeListener);

        _usePasswordTv.setOnClickListener(usePasswordLoginListener);
        _loginTv.setOnClickListener(loginListener);
        _autoLoginTv.setOnClickListener(autoLoginListener);
    }

    /**
     * 文本框发生变化，验证登录按钮是否可以点击
     */
    private void checkLoginBtnEnable() {
        String mobile = _mobileNumberEt.getText().toString();
        boolean checkMobile = isValidMobileNo(mobile);
        boolean smsCode = _smsCodeEt.getText().toString().length() > 0;
        // Login needs a number accepted by MobileNumberUtils and a non-empty code. The get-code
        // button depends on the number alone, but it is left untouched while the countdown runs.
        _loginTv.setEnabled(checkMobile && smsCode);
        if (!_timerIsRunning)
            _getSmsCodeTv.setEnabled(checkMobile);
    }

    public boolean isValidMobileNo(String mobileNo) {
        return MobileNumberUtils.isValidMobileNo(mobileNo);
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
        // When the loading view's onBackPressed returns true, the press is consumed and the screen
        // stays. Otherwise the screen closes with RESULT_OK, the same result a successful login
        // sets.
        if (!_loadingView.onBackPressed()) {
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    private void showAlertDialog(String text) {
        // The dialog is created once and reused, so each call replaces the previous message.
        if (_alertDialog == null)
            _alertDialog = new CheckUpdateDialog(this, CheckUpdateDialog.UPDATE_NEW, CheckUpdateDialog.NORMAL_MODE);
        _alertDialog.show();
        _alertDialog.setContentText(text);

    }

    private void dismissAlertDialog() {
        if (_alertDialog != null && _alertDialog.isShowing())
            _alertDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK from the password screen closes this one. A plain finish or back
            // press there returns RESULT_CANCELED and leaves this screen open.
            switch (requestCode) {
                case LOGIN_SUCCESS_REQUEST:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults != null && grantResults.length > 0) {
            // Grants are matched by permission name, not by position in the request. Only a
            // granted READ_SMS registers the SMS observer.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(DlPermissionManager.getPermissionString(DlPermissionManager.PERMISSION_READ_SMS))) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        permissionCallback.callback();
                    }
                }

            }
        }
    }

    public static void gotoLoginActivity(Context context) {
        Intent i = new Intent(context,LoginActivity.class);
        // Started without asking for a result, so the RESULT_OK this screen sets is not delivered
        // to the caller.
        context.startActivity(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_smsObserver != null)
            getContentResolver().unregisterContentObserver(_smsObserver);
        // Clearing the handler makes checkHandler return false, so callbacks that arrive after
        // destruction post nothing. Cancelling the countdown stops its ticks from updating the
        // views.
        _handler = null;
        timer.cancel();
    }

    private boolean checkHandler() {
        return _handler != null;
    }
}
