package com.zennolor.ponyclub;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zennolor.ponyclub.net.AccountApi;
import com.zennolor.ponyclub.stubs.server.ClubData;
import com.zennolor.ponyclub.stubs.server.ClubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the server replacement: starts it, points the app's calls at it through the
 * JVM's proxy and trust settings, and forgets the singletons that an earlier test's context left behind.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ClubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"net.AccountApi", "net.AppApi", "net.CardApi", "net.CircleApi",
                "net.ClubApi", "net.CourseApi", "net.EventApi", "net.ReservationApi", "net.UserApi",
                "net.api.ApiClient", "net.api.ApiAliyun"}) {
            for (Field field : Class.forName("com.zennolor.ponyclub." + name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()
                        && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        server = ClubServer.start();
        server.proxyThisJvm();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in through the app's own AccountApi, as LoginActivity does, and returns the server's user. */
    protected ClubData.User login(String mobile) throws Exception {
        AccountApi.getInstance(app).sendLoginVerifyCode(mobile);
        AccountApi.getInstance(app).login(mobile, server.codeSentTo(mobile));
        return server.userByMobile(mobile);
    }

    /** Test-only: a WeChat app with WeChat's signature and pay entry, so the SDK hands the pay to it. */
    protected void installWeChat() throws Exception {
        Field sign = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sign.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) sign.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "Pay");
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    protected <A extends Activity> A start(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    protected <A extends Activity> A start(Class<A> type) {
        return start(type, new Intent(app, type));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: the app's calls answer on background threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The text of the TextView with that id in an activity, a dialog or a view. */
    protected static String text(Object in, int id) {
        View view = in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** What a row shows: each view's visibility, and each shown text view's text, colour and background. */
    protected static String looks(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return v.getVisibility() + "|";
        }
        String s = (v instanceof TextView ? ((TextView) v).getText() + " " + ((TextView) v).getCurrentTextColor()
                + " " + (v.getBackground() == null ? "" : v.getBackground().getConstantState()) : "") + "|";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += looks(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    protected static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }
}
