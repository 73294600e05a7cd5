/*
 * Lets the user send a text feedback message. A text watcher keeps a character counter in step
 * with the input, and the submit button sends the trimmed text through AppApi in a background
 * task. Empty input is refused with a toast; on success the screen closes, and on failure the
 * error message is shown and the text stays for another try.
 */
package com.zennolor.ponyclub.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.net.AppApi;
import com.zennolor.ponyclub.net.api.ApiAsyncTask;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.ui.base.BaseActivity;
import com.zennolor.ponyclub.utils.ToastHelper;

public class FeedbackActivity extends BaseActivity {

    private EditText edFeedback;
    private TextView tvContentLength;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setupActionBar();
        initView();
    }

    private void initView() {
        edFeedback = (EditText) findViewById(R.id.edt_feedback);
        tvContentLength = (TextView) findViewById(R.id.tv_length);
        // textWatcher is a field initializer, so it already exists when onCreate calls initView.
        edFeedback.addTextChangedListener(textWatcher);
        findViewById(R.id.btn_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFeedback();
            }
        });
    }

    private void doFeedback() {
        final String content = edFeedback.getText().toString().trim();
        // Trimming first means input made only of spaces counts as empty and is not sent.
        if(TextUtils.isEmpty(content)) {
            ToastHelper.makeText(context, "请输入反馈内容");
        } else {
            // content is final so the anonymous task can read it in doInBackground; the started
            // task is handed to setTask from BaseActivity.
            setTask(new ApiAsyncTask<Void>(context, "提交中...") {
                @Override
                protected Void doInBackground() throws ApiException {
                    AppApi.getInstance(context).sendFeedBack(content);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // super runs first; then isError and message, both from ApiAsyncTask, pick the
                    // toast.
                    super.onPostExecute(aVoid);
                    if(isError()) {
                        ToastHelper.makeText(context, message);
                    } else {
                        ToastHelper.makeText(context, "提交成功");
                        // The activity closes only on success, so a failed send keeps the typed
                        // text on screen.
                        finish();
                    }
                }
            }.execute());
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts the trimmed text, so leading and trailing spaces are left out: "  hello "
            // shows 5/200.
            tvContentLength.setText(String.format("%1$s/200", s.toString().trim().length()));
        }
    };
}
