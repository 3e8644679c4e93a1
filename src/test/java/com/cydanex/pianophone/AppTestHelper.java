package com.cydanex.pianophone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** What the tests do as a user would: start the piano, touch keys, answer dialogs, read toasts. */
class AppTestHelper {
    /** Runs the main looper until done holds, for at most ten seconds (tasks run in the background). */
    static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Points Parse at a closed port of the server's host, as when the network is down, or back at the server. */
    static void offline(boolean off) throws Exception {
        URL server = new URL(RuntimeEnvironment.getApplication().getString(R.string.parse_server));
        int port = server.getPort();
        if (off) {
            try (ServerSocket closed = new ServerSocket(0)) {
                port = closed.getLocalPort();
            }
        }
        Field field = Class.forName("com.parse.ParseRESTCommand").getDeclaredField("server");
        field.setAccessible(true);
        field.set(null, new URL(server.getProtocol(), server.getHost(), port, server.getFile()));
        Method delay = Class.forName("com.parse.ParseRequest").getDeclaredMethod("setDefaultInitialRetryDelay", long.class);
        delay.setAccessible(true);
        delay.invoke(null, off ? 1L : 1000L);
    }

    static ActivityController<PianoActivity> startPiano() {
        ActivityController<PianoActivity> controller = Robolectric.buildActivity(PianoActivity.class).setup();
        waitUntil(() -> controller.get().image_loading.getVisibility() == View.GONE);
        return controller;
    }

    /** One finger on each view's centre, the first one first, dispatched through the window. */
    static void touch(Activity activity, int action, View... views) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[views.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[views.length];
        for (int i = 0; i < views.length; i++) {
            int[] at = new int[2];
            views[i].getLocationInWindow(at);
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[0] + views[i].getWidth() / 2f;
            coords[i].y = at[1] + views[i].getHeight() / 2f;
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, views.length, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    static void press(Activity activity, View key) {
        touch(activity, MotionEvent.ACTION_DOWN, key);
        touch(activity, MotionEvent.ACTION_UP, key);
    }

    /** Holds the modifier key (x or j) and presses key with a second finger. */
    static void pressWith(Activity activity, View modifier, View key) {
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(activity, MotionEvent.ACTION_DOWN, modifier);
        touch(activity, MotionEvent.ACTION_POINTER_DOWN | second, modifier, key);
        touch(activity, MotionEvent.ACTION_POINTER_UP | second, modifier, key);
        touch(activity, MotionEvent.ACTION_UP, modifier);
    }

    /** Types text (unless null) into the latest dialog's field and taps OK. */
    static void answerDialog(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) {
            ((EditText) shadowOf(dialog).getView()).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean toasted(String text) {
        return ShadowToast.showedCustomToast(text, R.id.tv_rec);
    }
}
