/*
 * Drives the account login screen: text watchers keep the login button and clear icons in step
 * with the account and password fields, and a tap on login calls the UdbLogin method picked by the
 * current verifyType. The shared loginCallback routes the replies. An account goes to
 * onLoginResult. A status reply swaps in a second-step code row through showVerifyCode. A cookie
 * reply opens ActivateUserActivity with request code 1, whose result comes back into onLoginResult
 * through onActivityResult. The loggingIn flag disables the inputs while a request is outstanding.
 * A usable account is applied to LoginManager and returned to the caller as RESULT_OK.
 */
package com.duowan.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.login.udb.LoginIntents;
import com.duowan.login.udb.ThirdPartyLogin;
import com.duowan.login.udb.UdbLogin;
import com.duowan.login.view.ClearableEditText;

import duowan.com.sharesdk.BaseThirdPartActivity;

/**
 * Implements both listener interfaces itself, so onClick and onClear dispatch by view id.
 */
public class LoginActivity extends BaseThirdPartActivity implements View.OnClickListener, ClearableEditText.OnClearTextListener {
    private ClearableEditText accountInput, passwordInput;
    private EditText codeInput;
    private View codeLayout;
    private ImageView codeImage;
    private TextView sendCodeText;
    private Button loginButton;

    /**
     * Second-step mode from the last status reply: 0 and 1 hide the code row, and 2 to 5 choose
     * both the code row's look and which UdbLogin call doLogin makes. It is reset to 0 whenever
     * the account text changes.
     */
    private int verifyType;
    /**
     * The sid from the last status reply; only the type 2 password login sends it back.
     */
    private String verifyToken;
    /**
     * True from showProgress until a failure, status reply or activation result clears it;
     * updateButtons turns it into disabled inputs.
     */
    private boolean loggingIn;

    private LoginProgressDialogFragment progressDialog;

    /**
     * Returns the intent instead of starting it, so a caller can use startActivityForResult and
     * read the account that onLoginResult puts in the RESULT_OK intent.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        findViewById(R.id.iv_wechat).setOnClickListener(this);
        findViewById(R.id.iv_weibo).setOnClickListener(this);
        findViewById(R.id.iv_qq).setOnClickListener(this);

        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        accountInput = (ClearableEditText) findViewById(R.id.et_account);
        accountInput.setOnClearTextListener(this);
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A changed account drops any pending challenge: type 0 hides the code row and
                // clears the code input and token, so the next login is a plain password login.
                showVerifyCode(0, null, null);
                updateButtons();
            }
        });
        accountInput.setHintTextColor(getResources().getColor(R.color.register_login_hint_color));
        passwordInput = (ClearableEditText) findViewById(R.id.et_password);
        passwordInput.setOnClearTextListener(this);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the account watcher, this one leaves the verify state alone, so a captcha
                // or SMS step survives retyping the password.
                updateButtons();
            }
        });
        passwordInput.setHintTextColor(getResources().getColor(R.color.register_login_hint_color));
        codeLayout = findViewById(R.id.ll_code);
        codeInput = (EditText) findViewById(R.id.et_code);
        codeImage = (ImageView) findViewById(R.id.iv_code);
        codeImage.setOnClickListener(this);
        sendCodeText = (TextView) findViewById(R.id.tv_code);
        sendCodeText.setOnClickListener(this);

        // Both fields start empty, so this leaves the login button disabled and hides the clear
        // icons.
        updateButtons();

        UdbLogin.init(this, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult in onCookieReady. loggingIn is cleared
        // first so the screen is usable again if the returned data yields no account.
        if (requestCode == 1) {
            loggingIn = false;
            updateButtons();
            onLoginResult(LoginIntents.fromIntent(data));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // getInstance also rebinds the helper's static activity to this screen before the result
        // is handled.
        PermissionHelper.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_register) {
            LoginWebActivity.start(this, "https://register.account.example/reg/wap/reg4Wap.do?appid=YOUR_APP_ID&mode=wap&action=2",
                    getString(R.string.register));
        } else if (id == R.id.btn_login) {
            doLogin();
        } else if (id == R.id.tv_forget_password) {
            LoginWebActivity.start(this, "https://security.account.example/p/pwd/fgt/m/index.do", getString(R.string.forget_password));
        } else if (id == R.id.iv_code) {
            refreshCaptcha();
        } else if (id == R.id.tv_code) {
            requestSmsCode();
        } else if (id == R.id.iv_wechat) {
            loginWithWechat();
        } else if (id == R.id.iv_weibo) {
            loginWithWeibo();
        } else if (id == R.id.iv_qq) {
            loginWithQq();
        }
    }

    @Override
    public int getStatusBarColorRes() {
        return R.color.login_white;
    }

    @Override
    public boolean onClear(View v) {
        int id = v.getId();
        if (id == R.id.et_account) {
            accountInput.setText(null);
            updateButtons();
        } else if (id == R.id.et_password) {
            passwordInput.setText(null);
            updateButtons();
        }
        return true;
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    private void loginWithWechat() {
        // The callback gets the third party's auth code. An empty code is ignored before
        // showProgress, so the screen stays enabled and nothing is sent.
        ThirdPartyLogin.initWeChat(this, new ThirdPartyLogin.ThirdPartyLoginCallback() {
            @Override
            public void onLoginSucceeded(String authCode) {
                if (!TextUtils.isEmpty(authCode)) {
                    showProgress();
                    ThirdPartyLogin.loginWeChat(authCode, loginCallback);
                }
            }
        });
    }

    private void loginWithQq() {
        // Same flow as the other social logins; the non-empty code goes to loginQqWeibo with the
        // shared loginCallback.
        ThirdPartyLogin.initQq(this, new ThirdPartyLogin.ThirdPartyLoginCallback() {
            @Override
            public void onLoginSucceeded(String authCode) {
                if (!TextUtils.isEmpty(authCode)) {
                    showProgress();
                    ThirdPartyLogin.loginQqWeibo(authCode, loginCallback);
                }
            }
        });
    }

    private void loginWithWeibo() {
        ThirdPartyLogin.initWeibo(this, new ThirdPartyLogin.ThirdPartyLoginCallback() {
            @Override
            public void onLoginSucceeded(String authCode) {
                if (!TextUtils.isEmpty(authCode)) {
                    showProgress();
                    ThirdPartyLogin.loginWeibo(authCode, loginCallback);
                }
            }
        });
    }

    /**
     * Each call makes a fresh dialog fragment and overwrites progressDialog; showDialog removes
     * any earlier one under the same tag. Setting loggingIn before updateButtons is what disables
     * the inputs.
     */
    private void showProgress() {
        hideKeyboard();
        progressDialog = LoginProgressDialogFragment.newInstance();
        progressDialog.showDialog(this);
        loggingIn = true;
        updateButtons();
    }

    /**
     * Picks the request by verifyType. For example, after a status 5 reply verifyType is 5, so the
     * next tap sends only the typed SMS code. After a status 2 reply it resends the account and
     * password with verifyToken and the typed captcha text.
     */
    private void doLogin() {
        showProgress();
        switch (verifyType) {
            case 2:
                UdbLogin.loginWithPassword(accountInput.getText().toString(), passwordInput.getText().toString(), verifyToken, codeInput.getText().toString(), loginCallback);
                break;
            case 3:
                UdbLogin.loginWithMobileToken(codeInput.getText().toString(), loginCallback);
                break;
            case 4:
                UdbLogin.loginWithHwToken(codeInput.getText().toString(), loginCallback);
                break;
            case 5:
                UdbLogin.loginWithSmsCode(codeInput.getText().toString(), loginCallback);
                break;
            // Covers 0, 1 and any other value: a plain account and password login.
            default:
                UdbLogin.loginWithPassword(accountInput.getText().toString(), passwordInput.getText().toString(), loginCallback);
                break;

        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismissIfAttached();
        }
    }

    /**
     * Success needs a non-null account whose hasYyuid is true. Otherwise it only re-enables the
     * inputs; no message is shown here, because status messages come from onLoginStatus.
     */
    private void onLoginResult(Account account) {
        dismissProgress();
        if (account != null && account.hasYyuid()) {
            LoginManager.getInstance().applyAccount(account);
            setResult(RESULT_OK, LoginIntents.toIntent(account));
            finish();
        } else {
            loggingIn = false;
            updateButtons();
        }
    }

    /**
     * Shared by the password, second-step and social logins, so each of them ends in the same
     * three outcomes.
     */
    UdbLogin.LoginListener loginCallback = new UdbLogin.LoginListener() {
        @Override
        public void onLoginSuccess(Account account) {
            onLoginResult(account);
        }

        @Override
        public void onLoginStatus(int status, String message, String sid, byte[] picCode) {
            // Statuses 2 to 5 open the code row; 0 and 1 hide it. Any other value skips the switch
            // in showVerifyCode but still makes the row visible. The server message is always
            // toasted.
            dismissProgress();
            showVerifyCode(status, sid, picCode);
            loggingIn = false;
            updateButtons();
            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCookieReady(long userId, String cookie) {
            // The progress dialog closes, but loggingIn stays true, so the inputs remain disabled
            // until onActivityResult returns from activation.
            dismissProgress();
            Intent intent = ActivateUserActivity.createIntent(LoginActivity.this, userId, cookie);
            startActivityForResult(intent, 1);
        }
    };

    private void refreshCaptcha() {
        // Only status 2 replaces the image and token, which also empties the code input. Other
        // statuses are only toasted and leave the current verifyType in place.
        UdbLogin.refreshPicCode(new UdbLogin.LoginListener() {
            @Override
            public void onLoginSuccess(Account account) {
            }

            @Override
            public void onLoginStatus(int status, String message, String sid, byte[] picCode) {
                if (status == 2) {
                    showVerifyCode(status, sid, picCode);
                } else {
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCookieReady(long userId, String cookie) {
            }
        });
    }

    private void requestSmsCode() {
        // Sends the current account and password fields. The reply is only toasted, and the verify
        // state is left unchanged.
        UdbLogin.requestSmsCode(accountInput.getText().toString(), passwordInput.getText().toString(), new UdbLogin.LoginListener() {
            @Override
            public void onLoginSuccess(Account account) {

            }

            @Override
            public void onLoginStatus(int status, String message, String sid, byte[] picCode) {
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCookieReady(long userId, String cookie) {
            }
        });
    }

    private void showVerifyCode(int type, String token, byte[] picCode) {
        // Stores the mode and token for doLogin, then clears any code typed for the previous
        // challenge.
        verifyType = type;
        verifyToken = token;
        codeInput.setText("");
        switch (type) {
            case 2:
                codeInput.setHint(R.string.code_hint);
                // Type 2 requires a non-null picCode, since its length is read here.
                Bitmap captchaImage = BitmapFactory.decodeByteArray(picCode, 0, picCode.length);
                // Marks the image as 160 dpi so it is scaled like a baseline resource. On a 480
                // dpi screen it is drawn three times larger rather than at raw pixel size.
                captchaImage.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                codeImage.setImageBitmap(captchaImage);
                codeImage.setVisibility(View.VISIBLE);
                sendCodeText.setVisibility(View.GONE);
                break;
            case 3:
                codeInput.setHint(R.string.code_mobile_token_hint);
                codeImage.setVisibility(View.GONE);
                sendCodeText.setVisibility(View.GONE);
                break;
            case 4:
                codeInput.setHint(R.string.code_hw_token_hint);
                codeImage.setVisibility(View.GONE);
                sendCodeText.setVisibility(View.GONE);
                break;
            case 5:
                codeInput.setHint(R.string.code_sms_hint);
                codeImage.setVisibility(View.GONE);
                sendCodeText.setVisibility(View.VISIBLE);
                break;
        }
        codeLayout.setVisibility(type == 0 || type == 1 ? View.GONE : View.VISIBLE);
    }

    private void updateButtons() {
        accountInput.setEnabled(!loggingIn);
        // The clear icon is shown only while the field has text; 0 removes the drawable.
        accountInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, accountInput.getText().length() > 0 ? R.drawable.login_delete_selector : 0, 0);
        passwordInput.setEnabled(!loggingIn);
        passwordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, passwordInput.getText().length() > 0 ? R.drawable.login_delete_selector : 0, 0);
        // The code field is not checked; only a non-empty account and password, and no request in
        // flight, enable login.
        loginButton.setEnabled(!loggingIn && !TextUtils.isEmpty(accountInput.getText()) && !TextUtils.isEmpty(passwordInput.getText()));
    }

}
