/*
 * Logs a user in with a mobile number and an SMS code. The steps run in order: attemptSendSms
 * checks the number, and sendSms asks AccountApi for a code and, on success, records the number in
 * mobileNumber and sets isSendVerifyCode. Only then does attemptLogin accept the form, and it also
 * requires the number typed now to equal the recorded one. doLogin calls AccountApi.login in a
 * background task and then routes to the card selection screen or the main screen by the stored
 * profile's VIP flag.
 */
package com.zennolor.ponyclub.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.model.UserProfile;
import com.zennolor.ponyclub.net.AccountApi;
import com.zennolor.ponyclub.net.api.ApiAsyncTask;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.ui.base.BaseActivity;
import com.zennolor.ponyclub.ui.card.CardSelectActivity;
import com.zennolor.ponyclub.utils.RegularHelper;
import com.zennolor.ponyclub.utils.ToastHelper;
import com.zennolor.ponyclub.widget.CountDownView;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText edtMobileNumber;
    private EditText edtVerify;
    private CountDownView countDownView;

    /**
     * The number the last successful code was sent to; null until a send succeeds.
     */
    private String mobileNumber = null;
    /**
     * Set true only in sendSms's success branch and never reset, so one sent code unlocks the
     * login button for the life of the activity.
     */
    private boolean isSendVerifyCode = false;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    public static void launchBySingleTask(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK works only together with FLAG_ACTIVITY_NEW_TASK and removes
        // every activity of the task, so the login screen is left alone and Back leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hideSoftInputMode comes from BaseActivity and is called before setContentView.
        hideSoftInputMode();
        setContentView(R.layout.activity_login);

        initView();
    }

    private void initView() {
        edtMobileNumber = (EditText) findViewById(R.id.edt_mobile_number);
        edtVerify = (EditText) findViewById(R.id.edt_verify);
        edtMobileNumber.addTextChangedListener(textWatcher);
        edtVerify.addTextChangedListener(textWatcher);
        // The countdown view also acts as the send-code button, so this activity is its click
        // listener.
        countDownView = (CountDownView) findViewById(R.id.count_down_60);
        countDownView.setOnClickListener(this);

        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.count_down_60:
                attemptSendSms();
                break;
            case R.id.btn_login:
                attemptLogin();
                break;
            default:
                break;
        }
    }

    private void attemptLogin() {
        // Without a successful send there is no code to check, so the fields are not validated at
        // all.
        if(!isSendVerifyCode) {
            ToastHelper.makeText(context, "请先发送验证码");
        } else {
            // Reset errors.
            edtMobileNumber.setError(null);
            edtVerify.setError(null);

            // Store values at the time of the login attempt.
            String mobileNumber = edtMobileNumber.getText().toString().trim();
            String verifyCode = edtVerify.getText().toString().trim();

            View focusView = null;

            // Check for a valid verification code.
            if (TextUtils.isEmpty(verifyCode)) {
                edtVerify.setError("请输入验证码");
                focusView = edtVerify;
            } else if(!RegularHelper.verifyCode(verifyCode)) {
                edtVerify.setError("请输入有效的验证码");
                focusView = edtVerify;
            }

            // Check for a valid mobile number.
            if (TextUtils.isEmpty(mobileNumber)) {
                edtMobileNumber.setError("请输入手机号");
                focusView = edtMobileNumber;
            } else if (!RegularHelper.verifyMobileNumber(mobileNumber)) {
                edtMobileNumber.setError("请输入有效的手机号");
                focusView = edtMobileNumber;
            } else if(!mobileNumber.equals(this.mobileNumber)) {
                edtMobileNumber.setError("手机号与发送验证码手机号不一致");
                focusView = edtMobileNumber;
            }

            if (focusView != null) {
                // There was an error; don't attempt login and focus the first
                // form field with an error.
                focusView.requestFocus();
            } else {
                doLogin(mobileNumber, verifyCode);
            }
        }
    }

    private void attemptSendSms() {
        final String mobileNumber = edtMobileNumber.getText().toString().trim();

        // Check for a valid mobile number.
        if (TextUtils.isEmpty(mobileNumber)) {
            edtMobileNumber.setError("请输入手机号");
            edtMobileNumber.requestFocus();
        } else if (!RegularHelper.verifyMobileNumber(mobileNumber)) {
            edtMobileNumber.setError("请输入有效的手机号");
            edtMobileNumber.requestFocus();
        } else {
            sendSms(mobileNumber);
        }
    }

    private void sendSms(final String mobileNumber) {
        setTask(new ApiAsyncTask<Void>(context, "请求发送验证码中...") {
            @Override
            protected Void doInBackground() throws ApiException {
                // The number is captured as final, so the number stored on success is the one the
                // code was sent to even if the field was edited during the request.
                AccountApi.getInstance(context).sendLoginVerifyCode(mobileNumber);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (isError()) {
                    ToastHelper.makeText(context, message);
                } else {
                    ToastHelper.makeText(context, "发送成功！");
                    // The parameter shadows the field, so the outer instance is named explicitly.
                    LoginActivity.this.mobileNumber = mobileNumber;
                    isSendVerifyCode = true;
                    // countDownView.click() runs only after the server accepted the send; a failed
                    // request leaves the view untouched.
                    countDownView.click();
                }
            }
        }.execute());
    }

    private void doLogin(final String mobileNumber, final String verifyCode) {
        setTask(new ApiAsyncTask<Void>(context, "登录中...") {
            @Override
            protected Void doInBackground() throws ApiException {
                AccountApi.getInstance(context).login(mobileNumber, verifyCode);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (isError()) {
                    // Login failures use makeError, unlike the other toasts in this activity.
                    ToastHelper.makeError(context, message);
                } else {
                    ToastHelper.makeText(context, "登录成功！");
                    // UserProfile.read runs after login returns; a profile whose isVip is false
                    // goes to card selection with true, any other to the main screen.
                    if(!UserProfile.read(context).isVip) {
                        CardSelectActivity.launch(context, true);
                    } else {
                        MainActivity.launch(context);
                    }
                    // finish removes the login screen so Back from the next screen does not return
                    // to it.
                    finish();
                }
            }
        }.execute());
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The same watcher is attached to both fields, so any edit in either one clears the
            // errors on both.
            edtMobileNumber.setError(null);
            edtVerify.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
