/*
 * Lets the user compose a post of up to 200 characters and up to nine pictures, then publish it
 * through CircleApi. The images list is shared by the picture grid, the photo picker and the
 * publish path. While fewer than nine pictures are chosen, fillAdapter appends a NIL_PIC marker at
 * its end so the grid shows an add tile. Tapping any tile removes the marker and opens the picker
 * with the current selection. The picker's result replaces the list and fillAdapter restores the
 * marker.
 */
package com.zennolor.ponyclub.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.net.CircleApi;
import com.zennolor.ponyclub.net.api.ApiAsyncTask;
import com.zennolor.ponyclub.net.api.ApiException;
import com.zennolor.ponyclub.ui.base.BaseActivity;
import com.zennolor.ponyclub.utils.ToastHelper;
import com.zennolor.ponyclub.widget.SquareImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.iwf.photopicker.PhotoPicker;

public class PushStatusActivity extends BaseActivity {

    /**
     * Marker entry in images that stands for the add tile; attemptPush removes it before anything
     * is sent.
     */
    private static final String NIL_PIC = "nilPic";

    private EditText edStatus;

    private TextView tvTextNumber;

    /**
     * Picked photo paths plus, below nine, one trailing NIL_PIC; this list is what fillAdapter
     * passes to the adapter.
     */
    private ArrayList<String> images = new ArrayList<>();

    private StatusPicAdapter adapter;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing past the limit is allowed: 205 characters shows "205/200" in red, and
            // attemptPush rejects the post.
            int length = s == null ? 0 : s.length();

            tvTextNumber.setText(String.format(Locale.ENGLISH, "%1$d/200", length));
            tvTextNumber.setTextColor(ContextCompat.getColor(context, length > 200 ? R.color.red_default : R.color.text_secondary));
        }
    };

    public static void launch(Context context) {
        context.startActivity(new Intent(context, PushStatusActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_status);
        setupActionBar();

        edStatus = (EditText) findViewById(R.id.ed_status);
        edStatus.addTextChangedListener(textWatcher);
        tvTextNumber = (TextView) findViewById(R.id.tv_text_number);

        adapter = new StatusPicAdapter();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Three columns, so the nine-tile maximum fills three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(adapter);

        fillAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my_resource, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_publish) {
            attemptPush();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void attemptPush() {
        String status = edStatus.getText().toString().trim();

        // The marker is only ever appended last, so a first entry of NIL_PIC means no real picture
        // was picked; text or one picture is required.
        if (TextUtils.isEmpty(status) && (images.isEmpty() || images.get(0).equals(NIL_PIC))) {
            ToastHelper.makeText(context, "请输入话题内容或者选择一张图片");
            return;
        }

        // The limit is checked on the trimmed text, so surrounding spaces do not count toward the
        // 200.
        if (status.length() > 200) {
            ToastHelper.makeText(context, "话题内容最多能输入200个字");
            return;
        }

        // Exactly one marker can be present, and remove(Object) drops the first match, so only
        // real paths reach doPush.
        images.remove(NIL_PIC);

        doPush(status, images);
    }

    private void doPush(final String status, final List<String> images) {
        setTask(new ApiAsyncTask<Void>(context, "正在发布，请稍候……") {
            @Override
            protected Void doInBackground() throws ApiException {
                // An ApiException thrown here is handled by ApiAsyncTask; onPostExecute reads the
                // outcome through isError and message.
                CircleApi.getInstance(PushStatusActivity.this.context).create(status, images);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (isError()) {
                    ToastHelper.makeText(PushStatusActivity.this.context, message);
                    // The screen stays open, so the 'add' tile that attemptPush dropped comes back.
                    fillAdapter();
                } else {
                    ToastHelper.makeText(PushStatusActivity.this.context, "发布成功");
                    PushStatusActivity.this.finish();
                }
            }
        }.execute());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick leaves images unchanged, but fillAdapter still runs below and
        // puts back the marker that the tile click removed.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PhotoPicker.REQUEST_CODE:
                    if (data != null) {
                        // The picker's list replaces images outright; if the extra is missing this
                        // is null and fillAdapter starts a new empty list.
                        images = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    }
                    break;
            }
        }

        fillAdapter();
    }

    private void fillAdapter() {
        // Removing any old marker first keeps exactly one marker, always at the end.
        if (images == null) images = new ArrayList<>(); else images.remove(NIL_PIC);

        // With 8 photos the grid shows 9 tiles including the add tile; with 9 photos no add tile
        // is shown, since the picker caps the selection at 9.
        if (images.size() < 9) images.add(NIL_PIC);
        adapter.setNewData(images);
    }

    private class StatusPicAdapter extends BaseQuickAdapter<String> {

        StatusPicAdapter() {
            super(R.layout.row_status_push_image, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, String image) {
            SquareImageView imgPic = helper.getView(R.id.img_pic);

            // An empty path is drawn as the add tile as well.
            if (TextUtils.isEmpty(image) || image.equals(NIL_PIC)) {
                imgPic.setImageResource(R.drawable.ic_circle_add);
            } else {
                Glide.with(mContext).load(image).crossFade().into(imgPic);
            }

            imgPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without this, the marker would be handed to the picker as a preselected
                    // photo; the count of 9 matches fillAdapter's threshold.
                    images.remove(NIL_PIC);
                    PhotoPicker.builder()
                            .setPhotoCount(9)
                            .setShowCamera(true)
                            .setShowGif(false)
                            .setPreviewEnabled(true)
                            .setSelected(images)
                            .start(PushStatusActivity.this, PhotoPicker.REQUEST_CODE);
                }
            });
        }
    }
}
