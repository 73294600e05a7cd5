// Stand-in for the uCrop library's crop screen, written for this app from its callers.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops without asking: the largest centred part of the source picture with the given aspect
 * ratio, scaled down to fit the maximum size, written as JPEG to the destination Uri. The screen
 * finishes at once with the result.
 */
public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (Build.VERSION.SDK_INT >= 21 && intent.hasExtra(UCrop.EXTRA_STATUS_BAR_COLOR)) {
            getWindow().setStatusBarColor(intent.getIntExtra(UCrop.EXTRA_STATUS_BAR_COLOR, 0));
        }
        Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        int maxWidth = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxHeight = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        try {
            crop(source, output, ratioX, ratioY, maxWidth, maxHeight);
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private void crop(Uri source, Uri output, float ratioX, float ratioY, int maxWidth, int maxHeight) throws IOException {
        if (source == null || output == null) {
            throw new IOException("缺少图片地址");
        }
        // Reads the size first, so a large photo can be decoded at a smaller sample size that still
        // leaves the cropped part at least as big as the maximum size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(source, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        if (options.outWidth > 0 && options.outHeight > 0 && maxWidth > 0 && maxHeight > 0) {
            int[] part = centredPart(options.outWidth, options.outHeight, ratioX, ratioY);
            while (part[0] / (options.inSampleSize * 2) >= maxWidth
                    && part[1] / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
        }
        Bitmap bitmap = decode(source, options);
        if (bitmap == null) {
            throw new IOException("无法读取图片");
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] part = centredPart(width, height, ratioX, ratioY);
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - part[0]) / 2, (height - part[1]) / 2, part[0], part[1]);

        if (maxWidth > 0 && maxHeight > 0 && (part[0] > maxWidth || part[1] > maxHeight)) {
            float scale = Math.min((float) maxWidth / part[0], (float) maxHeight / part[1]);
            int scaledWidth = Math.max(1, Math.round(part[0] * scale));
            int scaledHeight = Math.max(1, Math.round(part[1] * scale));
            cropped = Bitmap.createScaledBitmap(cropped, scaledWidth, scaledHeight, true);
        }

        OutputStream out = ContentResolver.SCHEME_FILE.equals(output.getScheme()) || output.getScheme() == null
                ? new FileOutputStream(new File(output.getPath()))
                : getContentResolver().openOutputStream(output);
        if (out == null) {
            throw new IOException("无法保存图片");
        }
        try {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }

    /**
     * Width and height of the largest part of a width x height picture with the ratio x:y; the
     * whole picture when no ratio is given.
     */
    private int[] centredPart(int width, int height, float ratioX, float ratioY) {
        int partWidth = width;
        int partHeight = height;
        if (ratioX > 0 && ratioY > 0) {
            if (width * ratioY > height * ratioX) {
                partWidth = Math.max(1, Math.round(height * ratioX / ratioY));
            } else {
                partHeight = Math.max(1, Math.round(width * ratioY / ratioX));
            }
        }
        return new int[]{partWidth, partHeight};
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null
                ? new FileInputStream(new File(uri.getPath()))
                : getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("无法读取图片");
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
