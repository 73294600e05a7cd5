/*
 * Writes a bitmap as a JPEG to a new file whose path comes from UriHelper.getNewImageUrl. It
 * reports the outcome with a toast: the failure text when no location is available or writing
 * throws, and the saved path otherwise.
 */
package com.zennolor.ponyclub.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoSaveHelper {

    /**
     * Saves the picture as a JPEG in the pictures folder and tells the user where it went, or that
     * saving failed.
     */
    public static void saveBitmap(Bitmap bitmap, Context context) {
        Uri uri = UriHelper.getNewImageUrl();
        if (uri == null) {
            ToastHelper.makeText(context, "保存失败");
            return;
        }
        File file = new File(uri.getPath());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            ToastHelper.makeText(context, "保存失败");
            return;
        } finally {
            // out stays null when opening the file threw, so there is nothing to close.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reached only when no exception occurred, because the catch returns first; the finally
        // block has already closed the stream.
        ToastHelper.makeText(context, "图片已保存至" + file.getAbsolutePath());
    }
}
