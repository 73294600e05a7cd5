/*
 * Shows the user's avatar, nickname, phone number and family members from the stored UserProfile,
 * and lets the avatar and nickname be edited. initView paints everything and runs again after each
 * successful edit. Avatar editing is a chain through onActivityResult: the photo picker returns
 * one file path, which is sent to UCrop for a square crop, and the crop's output path goes to
 * doEdit. Nickname editing goes from an input dialog straight to doEdit. doEdit picks the UserApi
 * call from the row id it is given and repaints when the call succeeds.
 */
package com.zennolor.ponyclub.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.model.FamilyMember;
import com.zennolor.ponyclub.model.UserProfile;
import com.zennolor.ponyclub.net.UserApi;
import com.zennolor.ponyclub.net.api.ApiAsyncTask;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.ui.base.BaseActivity;
import com.zennolor.ponyclub.utils.ToastHelper;
import com.zennolor.ponyclub.utils.UriHelper;
import com.zennolor.ponyclub.widget.GlideRoundTransform;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.iwf.photopicker.PhotoPicker;

public class MyProfileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Snapshot taken in initView. onClick takes the old nickname from it, so it is only as current
     * as the last initView.
     */
    private UserProfile userProfile;
    private LinearLayout llFamilyContainer;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, MyProfileActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        setupActionBar();
        initView();
    }

    private void initView() {
        userProfile = UserProfile.read(context);
        findViewById(R.id.row_avatar).setOnClickListener(this);

        ImageView imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        Glide.with(this)
                .load(userProfile.avatar)
                .crossFade()
                .error(R.drawable.ic_avatar_picker)
                .placeholder(R.drawable.ic_avatar_picker)
                .transform(new GlideRoundTransform(context, 66))
                .into(imgAvatar);

        // The nickname row gets this activity as its listener. The mobile number gets null, which
        // in initItem hides the arrow and leaves the row unclickable.
        initItem(R.id.row_nickname, "昵称", userProfile.nickname, this);
        initItem(R.id.row_mobile_number, "绑定手机号", userProfile.mobileNumber, null);

        llFamilyContainer = (LinearLayout) findViewById(R.id.ll_family_container);
        // Required because initView runs again after each edit; without clearing, every family row
        // would be added a second time.
        llFamilyContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);

        List<FamilyMember> familyMembers = userProfile.familyMembers;
        String fName = null;
        for (int i = 0; i < familyMembers.size(); i++) {
            // Maps the server's member types Father, Mother and Child to display labels for the
            // row title.
            switch (familyMembers.get(i).memberType) {
                case "Father":
                    fName = "爸爸";
                    break;
                case "Mother":
                    fName = "妈妈";
                    break;
                case "Child":
                    fName = "孩子";
                    break;
            }
            fillFamily(inflater, fName, familyMembers.get(i).nickname);
        }
    }

    private void fillFamily(LayoutInflater inflater, String fName, String content) {
        // Inflated against the container for its layout params but not attached; addView below
        // does the attaching.
        View item = inflater.inflate(R.layout.row_mine, llFamilyContainer, false);
        ImageView imgIcon = (ImageView) item.findViewById(R.id.img_icon);
        imgIcon.setVisibility(View.GONE);
        TextView tvName = (TextView) item.findViewById(R.id.tv_name);
        tvName.setText(fName);
        TextView tvContent = (TextView) item.findViewById(R.id.tv_content);
        tvContent.setText(content);
        ImageView imgArrow = (ImageView) item.findViewById(R.id.img_arrow);
        imgArrow.setVisibility(View.GONE);
        llFamilyContainer.addView(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.row_avatar:
                // Limits the pick to one image, allows the camera and leaves out GIFs. The result
                // returns to onActivityResult under PhotoPicker.REQUEST_CODE.
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(true)
                        .setShowGif(false)
                        .setPreviewEnabled(true)
                        .start(this, PhotoPicker.REQUEST_CODE);
                break;
            case R.id.row_nickname:
                // Passes the row id through the dialog, so doEdit later picks editNickName.
                showUpdateDialog("昵称", userProfile.nickname, InputType.TYPE_CLASS_TEXT, v.getId());
                break;
        }
    }

    /**
     * inputRange(2, 10) makes MaterialDialog accept only 2 to 10 characters. The positive handler
     * trims the text and skips empty or unchanged values, so an old nickname "Tom" with input "
     * Tom " trims to "Tom" and sends no request.
     */
    private void showUpdateDialog(final String title, final String oldContent, final int inputType, final int id) {
        new MaterialDialog.Builder(MyProfileActivity.this)
                .title("修改" + title)
                .content("输入新的" + title)
                .positiveText("修改")
                .negativeText("取消")
                .inputType(inputType)
                .inputRange(2, 10)
                .input(title, TextUtils.isEmpty(oldContent) ? "" : oldContent, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {

                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (dialog.getInputEditText() != null) {
                            String inputText = dialog.getInputEditText().getText().toString().trim();
                            if (!TextUtils.isEmpty(inputText) && !inputText.equals(oldContent)) {
                                doEdit(id, title, inputText);
                            }
                        }

                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or crop is ignored; a failed crop is handled under UCrop.RESULT_ERROR.
        if (resultCode == RESULT_OK || resultCode == UCrop.RESULT_ERROR) {
            // A crop error is routed by its result code and not the request code, so it reaches
            // the RESULT_ERROR case. Any other result is routed by request code: a PhotoPicker
            // result starts a crop, and a REQUEST_CROP result starts the upload.
            switch (resultCode == UCrop.RESULT_ERROR ? resultCode : requestCode) {
                case PhotoPicker.REQUEST_CODE:
                    if (data != null) {
                        ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                        if (photos != null && photos.size() > 0) {
                            // Only the first path is used, since the picker was limited to one
                            // photo.
                            File file = new File(photos.get(0));
                            if (!file.exists()) {
                                ToastHelper.makeText(context, "选择的图片文件不存在");
                                return;
                            }
                            Uri sourceUri = Uri.fromFile(file);
                            Uri destinationUri = UriHelper.getNewImageUrl();
                            // No destination means no crop, and the method returns without telling
                            // the user.
                            if (destinationUri == null) {
                                return;
                            }
                            UCrop.Options options = new UCrop.Options();
                            options.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimary));
                            options.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
                            // Forces a 1:1 crop and caps the result at 100 by 100 pixels. UCrop
                            // then returns to this activity under UCrop.REQUEST_CROP.
                            UCrop.of(sourceUri, destinationUri)
                                    .withAspectRatio(1, 1f)
                                    .withOptions(options)
                                    .withMaxResultSize(100, 100)
                                    .start(MyProfileActivity.this);
                        }
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    // Converts the cropped image's Uri to a file path and sends it as the new
                    // avatar content.
                    doEdit(R.id.row_avatar, "头像", UriHelper.getPathByUri(context, UCrop.getOutput(data)));
                    break;
                case UCrop.RESULT_ERROR:
                    handleCropError(data);
                    break;
            }
        }
    }

    private void handleCropError(@NonNull Intent result) {
        // A null error shows no toast.
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            ToastHelper.makeText(context, cropError.getMessage());
        }
    }

    private void doEdit(final int viewId, final String title, final String newContent) {
        // The title fills the progress text, so an avatar edit shows that title in the message.
        String msg = String.format(Locale.ENGLISH, "正在修改%1$s……", title);
        setTask(new ApiAsyncTask<Void>(context, msg) {
            @Override
            protected Void doInBackground() throws ApiException {
                // The row id selects the API call; any other id makes no call and counts as
                // success.
                switch (viewId) {
                    case R.id.row_avatar:
                        UserApi.getInstance(MyProfileActivity.this.context).editAvatar(newContent);
                        break;
                    case R.id.row_nickname:
                        UserApi.getInstance(MyProfileActivity.this.context).editNickName(newContent);
                        break;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Failure shows a generic toast. Success re-runs initView, which re-reads the
                // stored profile and rebuilds the rows.
                if (isError()) {
                    ToastHelper.makeText(MyProfileActivity.this.context, "修改失败");
                } else {
                    initView();
                    ToastHelper.makeText(MyProfileActivity.this.context, "修改成功");
                }
            }
        }.execute());
    }


    /**
     * Fills one fixed row. A null listener hides the arrow and sets no click handler, so the row
     * is display-only.
     */
    private void initItem(int viewId, String itemTitle, String itemValue, View.OnClickListener onClickListener) {
        View item = findViewById(viewId);
        ImageView imgIcon = (ImageView) item.findViewById(R.id.img_icon);
        imgIcon.setVisibility(View.GONE);
        TextView tvName = (TextView) item.findViewById(R.id.tv_name);
        tvName.setText(itemTitle);
        TextView tvContent = (TextView) item.findViewById(R.id.tv_content);
        tvContent.setText(itemValue);
        ImageView imgArrow = (ImageView) item.findViewById(R.id.img_arrow);

        if (onClickListener == null) imgArrow.setVisibility(View.GONE);
        else item.setOnClickListener(onClickListener);


    }
}
