/*
 * Checks the picture preview opened from the circle list. It covers the page counter for a
 * status's picture grid and for a poster, then saving the shown picture with a long press. A small
 * PNG is first placed among the stub server's objects so that the image can load and be written to
 * a file.
 */
package com.zennolor.ponyclub;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennolor.ponyclub.ui.circle.ImagePreviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImagePreviewTest extends CircleBase {

    @Test
    public void previewAndSave() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // An 8 by 8 RGB image encoded as PNG gives the loader real image bytes.
        server.objects.put("img.service.example/circle/seed-1.jpg", png.toByteArray());
        open();
        RecyclerView grid = (RecyclerView) row(rv, 1).findViewById(R.id.recycler_view);
        // Tapping the second of the two pictures in row 1 opens the preview at 2 of 2.
        row(grid, 1).findViewById(R.id.img_pic).performClick();
        ImagePreviewActivity preview = follow(main, ImagePreviewActivity.class);
        assertEquals("2/2", text(preview.getWindow().getDecorView(), R.id.tv_page_number));

        row(rv, 2).findViewById(R.id.img_poster).performClick();
        preview = follow(main, ImagePreviewActivity.class);
        assertEquals("1/1", text(preview.getWindow().getDecorView(), R.id.tv_page_number));
        final ImageView photo = (ImageView) ((ViewGroup) preview.findViewById(R.id.view_pager)).getChildAt(0);
        waitFor(() -> photo.getDrawable() != null);
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with no ACTION_UP, and the main looper is then advanced 2
        // seconds so the long-press delay passes.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 4, 4, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Confirms the save dialog brought up by the long press.
        confirm();
        String toast = ShadowToast.getTextOfLatestToast();
        // The part of the toast after the prefix is the saved file's path, and a nonzero length
        // shows the bytes were written.
        assertTrue(toast, toast.startsWith("图片已保存至"));
        assertTrue(new File(toast.substring("图片已保存至".length())).length() > 0);
    }
}
