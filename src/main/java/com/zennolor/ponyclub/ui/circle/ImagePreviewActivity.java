/*
 * Full-screen pager that previews one image or a list of images, opened at a chosen page.
 * onNewIntent turns both launch forms into the images list and a start position. onCreate then
 * builds the pager and its page counter. The adapter creates one zoomable PhotoView per page, and
 * Glide loads each page's bitmap asynchronously. Once a page's bitmap is ready, a long press on it
 * asks for confirmation and then saves it through PhotoSaveHelper.
 */
package com.zennolor.ponyclub.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zennolor.ponyclub.R;
import com.zennolor.ponyclub.ui.base.BaseActivity;
import com.zennolor.ponyclub.utils.PhotoSaveHelper;
import com.zennolor.ponyclub.widget.MyViewPager;

import java.util.ArrayList;
import java.util.Locale;

import uk.co.senab.photoview.PhotoView;

public class ImagePreviewActivity extends BaseActivity {

    /**
     * Start page; it keeps its default of 0 when a single image is passed.
     */
    private int position;
    private TextView tvPageNumber;
    /**
     * Every page index used by the pager and the counter indexes into this list.
     */
    private ArrayList<String> images;

    public static void launch(Context context, String image) {
        context.startActivity(new Intent(context, ImagePreviewActivity.class).putExtra("image", image));
    }

    public static void launch(Context context, ArrayList<String> images, int position) {
        context.startActivity(new Intent(context, ImagePreviewActivity.class)
                .putExtra("images", images)
                .putExtra("position", position));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        // Must come before the counter and pager are set up, because both read images.
        onNewIntent(getIntent());

        findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvPageNumber = (TextView) findViewById(R.id.tv_page_number);
        // Starts at page 1; if setCurrentItem below moves to another page, onPageSelected rewrites
        // it, e.g. position 2 of 5 images shows "3/5". Locale.ENGLISH keeps the digits ASCII under
        // any device locale.
        tvPageNumber.setText(String.format(Locale.ENGLISH, "1/%1$d", images.size()));
        ImagePreviewAdapter adapter = new ImagePreviewAdapter();
        MyViewPager viewPager = (MyViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tvPageNumber.setText(String.format(Locale.ENGLISH, "%1$d/%2$d", position + 1, images.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // With a single image the pager already shows page 0, so no jump is made.
        if (images.size() != 1) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            images = intent.getStringArrayListExtra("images");
            // A missing or empty list means the single-image launch was used, so the lone "image"
            // extra is wrapped in a one-element list.
            if (images == null || images.size() == 0) {
                images = new ArrayList<>();
                images.add(intent.getStringExtra("image"));
            } else {
                // Read only for the list launch; the default of 1 applies when the extra is
                // absent.
                position = intent.getIntExtra("position", 1);
            }
        }

        // After the wrapping above, the list holds one element, so this finishes only when no
        // intent was delivered.
        if (images == null || images.size() == 0) {
            finish();
        }
    }

    private class ImagePreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final PhotoView view = new PhotoView(context);
            view.setBackgroundResource(android.R.color.black);
            // Loading into a SimpleTarget hands the decoded bitmap to onResourceReady, where it is
            // both displayed and kept for saving.
            Glide.with((Context) context).load(images.get(position)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    view.setImageBitmap(resource);
                    // The save action is attached only once the bitmap is ready, so a long press
                    // on a page that is still loading does nothing here.
                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            new MaterialDialog.Builder(context)
                                    .title("提示")
                                    .content("你确定保存图片到手机吗")
                                    .positiveText("保存")
                                    .negativeText("取消")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            PhotoSaveHelper.saveBitmap(resource, context);
                                        }
                                    })
                                    .show();
                            // Returning true consumes the long press.
                            return true;
                        }
                    });
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity comparison is enough.
            return view == object;
        }

    }

}
