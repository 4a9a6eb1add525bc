/*
 * Runs the app's screens inside one Robolectric test the way the system would, starting each one
 * through resume. It also pumps the main looper until a condition holds while the API server
 * replies on other threads. server must be called first in every test. It resets the server,
 * mounts storage and, when the app has a new request queue, cancels the previous test's queue so
 * that no stale reply lands. Helpers chain together: await drives idle-style looper runs; open,
 * openNext and nextStarted follow the intents the app starts; logIn and the text helpers work on
 * whatever those screens show.
 */
package com.lorrera.jianzhi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.lorrera.jianzhi.activity.LoginActivity;
import com.lorrera.jianzhi.db.DBHelper;
import com.lorrera.jianzhi.entry.AppRequestQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;

/**
 * Test host: opens the screens the app starts, one after the other, as the Android system would,
 * and lets the main looper run while the stand-in API server answers.
 */
public final class Host {

    /**
     * Only static helpers; no instances.
     */
    private Host() {
    }

    /** The request queue of the app that the last test started. */
    private static RequestQueue lastQueue;

    /**
     * The API server stand-in, started once and reset to its seed. The previous test's requests
     * are cancelled, so that no late answer reaches this test's main looper. The external storage
     * is mounted with free space, as a phone has it, and the app's database is opened again in this
     * test's fresh data directory, as on a new install.
     */
    public static ApiServer server() {
        // Closing the database makes the next use open it in this test's fresh data directory
        // instead of keeping the previous test's handle.
        DBHelper.closeDatabase();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts for external storage, so free-space checks in the app see room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // A new app instance brings a new queue. Only then is the old one cancelled and stopped;
        // if the queue is the same, it is still in use and is left alone.
        if (lastQueue != null && lastQueue != AppRequestQueue.getmQuenu()) {
            lastQueue.cancelAll(request -> true);
            lastQueue.stop();
        }
        lastQueue = AppRequestQueue.getmQuenu();
        // start returns the one running server; reset puts its state back to the seed.
        ApiServer server = ApiServer.start();
        server.reset();
        return server;
    }

    /** Runs the main looper's tasks due within the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Lets the main looper run until the condition holds (Volley answers on it); fails after 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Deadline of 10 s of wall time. The condition is checked before the first idle, so a
        // condition already true costs nothing.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The 20 ms sleep gives Volley's network threads time to post replies; idle then
            // delivers whatever they posted on the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the main looper run until every request the app sent through Volley has been answered. */
    public static void awaitReplies() throws Exception {
        // The queue keeps its in-flight requests in this private field, and reflection is the only
        // way to read it.
        Field field = RequestQueue.class.getDeclaredField("mCurrentRequests");
        field.setAccessible(true);
        Set<?> current = (Set<?>) field.get(AppRequestQueue.getmQuenu());
        await(() -> {
            // The queue's own threads add to and remove from this set, so it is read under the
            // same lock.
            synchronized (current) {
                return current.isEmpty();
            }
        });
    }

    /** The next screen the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen the intent names, the whole way to resumed, and prints its name. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The class comes from the component name alone, so the intent must be explicit.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        System.out.println("screen: " + type.getSimpleName());
        // setup drives the activity through create, start and resume, and the intent stays
        // available to it through getIntent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen of the given class. */
    public static <T extends Activity> T open(Class<T> type) throws ClassNotFoundException {
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Logs the seeded job seeker in on the given LoginActivity, as a user would. */
    public static void logIn(Activity login) throws Exception {
        ((EditText) login.findViewById(R.id.user_name_text)).setText("13800000001");
        ((EditText) login.findViewById(R.id.pwd_text)).setText("123456");
        // Success is seen when the login screen finishes. A rejected login leaves it open, and
        // await then fails after 10 s.
        login.findViewById(R.id.login_ok_btn).performClick();
        await(login::isFinishing);
    }

    /** Logs the seeded job seeker in through the app's own LoginActivity. */
    public static void logIn() throws Exception {
        logIn(open(LoginActivity.class));
    }

    /** The text of the TextView with that id on the screen. */
    public static String text(Activity activity, int id) {
        // Searches the whole window, which includes views outside the content area.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the TextView with that id under the view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Types the text into the field with that id, as a user would. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Opens the next screen the app started; fails if it started none. */
    public static <T extends Activity> T openNext() throws ClassNotFoundException {
        // nextStarted consumes the intent, so each started screen is opened at most once.
        Intent intent = nextStarted();
        if (intent == null) {
            throw new AssertionError("no screen started");
        }
        return open(intent);
    }
}
