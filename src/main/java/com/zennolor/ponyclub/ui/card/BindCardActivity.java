/*
 * Collects a cropped photo and three names to bind a card number. launch passes the number as an
 * extra, and onCreate reads it through onNewIntent before initView formats it. Tapping the image
 * row opens PhotoPicker for one photo; onActivityResult sends that photo to a square UCrop, and
 * the crop result becomes imgPath and the shown image. The bind button validates in attemptBind,
 * and doBind then calls CardApi in the background and opens BindSucceedActivity on success.
 */
package com.zennolor.ponyclub.ui.card;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.net.CardApi;
import com.zennolor.ponyclub.net.api.ApiAsyncTask;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.ui.base.BaseActivity;
import com.zennolor.ponyclub.utils.ToastHelper;
import com.zennolor.ponyclub.utils.UriHelper;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

/**
 * 填写姓名界面
 */
public class BindCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "cardNumber" extra; if it is still null after reading, the activity finishes.
     */
    private String cardNumber = null;
    private ImageView imgIcon;
    private EditText edtFather;
    private EditText edtMather;
    private EditText edtChild;
    /**
     * Set only after a successful crop, and attemptBind refuses to bind without it.
     */
    private String imgPath = null;

    public static void launch(Context context, String cardNumber) {
        Intent intent = new Intent(context, BindCardActivity.class);
        intent.putExtra("cardNumber", cardNumber);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSoftInputMode();
        setContentView(R.layout.activity_bind_card);
        // Called directly so cardNumber is filled from the launch intent before initView formats
        // it.
        onNewIntent(getIntent());
        setupActionBar();
        initView();
    }

    private void initView() {
        TextView tvCardNumber = (TextView) findViewById(R.id.tv_card_number);
        StringBuffer sb = new StringBuffer(String.valueOf(cardNumber));
        // Puts a space after the fourth character, for example "12345678" becomes "1234 5678".
        sb.insert(4, " ");
        String cardNumber = String.format("您的卡号为：%1$s", sb);
        tvCardNumber.setText(cardNumber);
        LinearLayout llImg = (LinearLayout) findViewById(R.id.ll_img);
        imgIcon = (ImageView) findViewById(R.id.img_icon);
        Button btnBind = (Button) findViewById(R.id.btn_bind);
        llImg.setOnClickListener(this);
        btnBind.setOnClickListener(this);

        edtFather = (EditText) findViewById(R.id.edt_father);
        edtMather = (EditText) findViewById(R.id.edt_mather);
        edtChild = (EditText) findViewById(R.id.edt_child);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            cardNumber = intent.getStringExtra("cardNumber");
        }
        if (cardNumber == null) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; a failed crop is handled under UCrop.RESULT_ERROR.
        if (resultCode != RESULT_OK && resultCode != UCrop.RESULT_ERROR) return;
        String log;
        // On RESULT_ERROR the switch uses the result code, so the crop error case is reached
        // whatever the request code; otherwise it branches on the request code.
        switch (resultCode == UCrop.RESULT_ERROR ? resultCode : requestCode) {
            // Must match the request code passed to PhotoPicker in onClick.
            case PhotoPicker.REQUEST_CODE:// 选择图片
                if (data != null) {
                    final ArrayList<String> photos =
                            data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (photos != null && photos.size() > 0) {
                        // Only the first path is used, matching the picker's photo count of 1.
                        File imageFile = new File(photos.get(0));
                        if (imageFile.exists()) {
                            Uri destinationUri = UriHelper.getNewImageUrl();
                            // If no destination Uri can be made, nothing happens and no message is
                            // shown.
                            if (destinationUri != null) {
                                UCrop.Options options = new UCrop.Options();
                                options.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimary));
                                options.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
                                // The crop is fixed at a 1:1 ratio with output capped at 500 by
                                // 500, and its result returns under UCrop.REQUEST_CROP.
                                UCrop.of(Uri.fromFile(imageFile), destinationUri)
                                        .withAspectRatio(1, 1)
                                        .withOptions(options)
                                        .withMaxResultSize(500, 500)
                                        .start(this);
                            }
                        } else {
                            log = "选择的图片文件不存在";
                            ToastHelper.makeText(context, log);
                        }
                    }
                }
                break;
            case UCrop.RESULT_ERROR:
                handleCropError(data);
                break;
            case UCrop.REQUEST_CROP:
                Uri output = UCrop.getOutput(data);
                // The Uri is turned into a file path because both the preview load and the bind
                // upload take imgPath as a path.
                final String path = UriHelper.getPathByUri(context, output);
                Glide.with(context).load(path).crossFade().into(imgIcon);
                imgPath = path;
                break;
        }
    }

    /**
     * Shows the crop error's message only when UCrop reports one.
     */
    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            ToastHelper.makeText(context, cropError.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_img:
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(true)
                        .setShowGif(false)
                        .setPreviewEnabled(true)
                        .start(this, PhotoPicker.REQUEST_CODE);
                break;
            case R.id.btn_bind:
                attemptBind();
                break;
        }

    }

    /**
     * Uploads imgPath with the card number and the three names. On failure the task's message is
     * shown as a toast, and on success the success screen is launched.
     */
    private void doBind(final String father, final String mather, final String child) {
        setTask(new ApiAsyncTask<Void>() {
            @Override
            protected Void doInBackground() throws ApiException {
                CardApi.getInstance(context).bindCard(imgPath, cardNumber, father, mather, child);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (isError()) {
                    ToastHelper.makeText(context, message);
                } else {
                    BindSucceedActivity.launch(context);
                }
            }
        }.execute());
    }

    /**
     * Every check runs, so each empty field gets an error. Focus goes to the last failing one in
     * the order photo, father, mother, child. For example, with father and child empty both show
     * errors and the child field takes focus. doBind runs only when all four checks pass.
     */
    private void attemptBind() {
        String father = edtFather.getText().toString().trim();
        String mather = edtMather.getText().toString().trim();
        String child = edtChild.getText().toString().trim();
        View focusView = null;

        if (imgPath == null) {
            ToastHelper.makeText(context, "请选择头像");
            focusView = imgIcon;
        }
        if (TextUtils.isEmpty(father)) {
            edtFather.setError("请输入姓名");
            focusView = edtFather;
        }
        if (TextUtils.isEmpty(mather)) {
            edtMather.setError("请输入姓名");
            focusView = edtMather;
        }
        if (TextUtils.isEmpty(child)) {
            edtChild.setError("请输入姓名");
            focusView = edtChild;
        }
        if (focusView != null) {
            focusView.requestFocus();
        } else {
            doBind(father, mather, child);
        }
    }
}
