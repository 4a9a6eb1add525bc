/*
 * Drives the app's background work through whole screens and services under Robolectric, with
 * every reply coming from the shared API server whose JSON state each test edits first. Each test
 * calls Host.server to reset that state. It then opens screens or creates services, uses
 * Host.await to run the main looper until the expected dialog, file, preference or server entry
 * shows up, and asserts on it. Edits to server.state are made inside synchronized blocks because
 * the server answers on its own threads. fake and awaitDialog are private helpers: fake swaps in a
 * scripted server, and awaitDialog finds a newly shown dialog by its title.
 */
package com.lorrera.jianzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lorrera.jianzhi.activity.MainActivity;
import com.lorrera.jianzhi.activity.PushMessageSwitchActivity;
import com.lorrera.jianzhi.activity.WelcomeActivity;
import com.lorrera.jianzhi.db.NetWorkRequest;
import com.lorrera.jianzhi.ds.ICacheAddressDs;
import com.lorrera.jianzhi.entry.CacheAddressInfo;
import com.lorrera.jianzhi.factory.DSFactory;
import com.lorrera.jianzhi.service.UpLoadLogService;
import com.lorrera.jianzhi.util.ConstantCode;
import com.lorrera.jianzhi.util.CrashHandler;
import com.lorrera.jianzhi.util.SharedPreferencesUtils;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.ApiServer;

/** The app's background jobs: update check, dictionary refresh, crash log upload, push switch. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    @Test
    public void newerAppVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // Setting a version above the installed one is what makes MainActivity offer the update.
        ApiServer server = Host.server();
        synchronized (server.state) {
            server.state.getJSONObject("version").put("version", "2");
        }
        Host.open(MainActivity.class);
        // No earlier dialog exists yet, so null excludes nothing.
        final AlertDialog offer = awaitDialog("软件版本更新", null);
        // A plain update can be dismissed; the forced one below cannot.
        assertTrue(shadowOf(offer).isCancelable());
        // The positive button starts the download. The check below passes only once an install
        // intent points at a non-empty file.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.await(() -> {
            Intent next = Host.nextStarted();
            return next != null && "application/vnd.android.package-archive".equals(next.getType())
                    && new File(next.getData().getPath()).length() > 0;
        });

        // a forced update whose download fails is offered again
        synchronized (server.state) {
            // With forcever at the same version, the same offer becomes a forced update.
            server.state.getJSONObject("version").put("forcever", "2");
        }
        Host.open(MainActivity.class);
        // The first offer may still be the latest dialog, so it is excluded to wait for the new
        // one.
        AlertDialog forced = awaitDialog("软件版本更新", offer);
        assertFalse(shadowOf(forced).isCancelable());
        assertFalse(forced.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        synchronized (server.state) { // the file moves away before the download
            server.state.getJSONObject("version").put("address", "http://assets.parttime.example/app/moved.apk");
        }
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failed download shows a new dialog, so the previous forced one is excluded.
        AlertDialog again = awaitDialog("软件版本更新", forced);
        assertEquals("下载失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(again).isCancelable());
    }

    @Test
    public void newerDictionariesAreFetchedAndStored() throws Exception {
        ApiServer server = Host.server();
        synchronized (server.state) {
            // Raising only the degree dictionary's version to 2 and adding an entry lets the test
            // see both the version bump and the new content.
            server.state.getJSONObject("common_version").put("common_degree", 2);
            server.state.getJSONArray("common_degree").put(new JSONObject().put("code", "6").put("name", "博士"));
        }
        // WelcomeActivity fills the dictionary cache before MainActivity compares versions against
        // the server.
        Host.open(WelcomeActivity.class);
        Host.open(MainActivity.class);
        AlertDialog notice = awaitDialog("更新提示", null);
        // After the negative button is clicked, the test expects the refresh to happen.
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.await(() -> SharedPreferencesUtils.getCommonDegree() == 2);
        assertTrue(DSFactory.getInstance().getCacheDs().queryCache("common_degree").getContent().contains("博士"));
        // The job sort dictionary's version was not raised, so it must stay at 1.
        assertEquals(1, SharedPreferencesUtils.getCommonJobsort());

        // A second start, with versions now equal, must raise no new notice, so the latest dialog
        // is still the first one.
        Host.open(MainActivity.class);
        Host.awaitReplies();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == notice);
    }

    @Test
    public void crashLogIsUploadedAtStartAndWhenTheNetworkComesBack() throws Exception {
        ApiServer server = Host.server();
        File log = new File(ConstantCode.FULL_PATH_CRASH_LOG + "/LorreRaJanZhiCrash.log");
        // The handler writes the crash into the log file. The service created next uploads it and
        // removes the file, so the file's absence marks a finished upload.
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("first crash"));
        ServiceController<UpLoadLogService> first = Robolectric.buildService(UpLoadLogService.class).create();
        Host.await(() -> !log.exists());
        assertTrue(logs(server).contains("first crash"));
        first.destroy();// its receiver would race the next service's upload of the same file

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the service leaves the log in place. After 500 ms of looper time
        // the file must still exist.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("offline crash"));
        ServiceController<UpLoadLogService> offline = Robolectric.buildService(UpLoadLogService.class).create();
        Host.idle(500);
        assertTrue(log.exists());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The connectivity broadcast reaches the receiver of the still-running offline service,
        // and it uploads the waiting log.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.await(() -> !log.exists());
        assertTrue(logs(server).contains("offline crash"));
        offline.destroy();

        // a refused upload is sent once more, then keeps the file for the next try
        AtomicInteger calls = new AtomicInteger();
        // The reply has success false, so the upload counts as refused.
        NanoHTTPD refusing = fake("{'code':0,'success':false,'msg':'','data':[]}", calls);
        try {
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("refused"));
            Robolectric.buildService(UpLoadLogService.class).create();
            // The first upload is refused and a retry follows. The extra half second gives a third
            // call time to show up; the assertion then requires exactly two.
            Host.await(() -> calls.get() > 1);
            Thread.sleep(500);
            assertEquals(2, calls.get());
            assertTrue(log.exists());
        } finally {
            refusing.stop();
            // fake pointed http.proxyPort at itself. ApiServer.start runs again so that later
            // requests do not go to the stopped fake.
            ApiServer.start();
        }
    }

    @Test
    public void aCallThatTimesOutIsTriedTwiceAndThenReported() throws Exception {
        Host.server();
        AtomicInteger calls = new AtomicInteger();
        NanoHTTPD silent = fake(null, calls);
        // fake with a null reply holds each request for 3000 ms. Lowering the app's static timeout
        // to 300 ms makes every call time out quickly. The finally block restores the value,
        // because it is shared by later tests in the same JVM.
        int timeout = ConstantCode.TIMEOUT;
        ConstantCode.TIMEOUT = 300;
        try {
            String[] reply = new String[1];
            // The callback also receives the failure reply, as JSON with a msg field, after the
            // two attempts.
            NetWorkRequest.request("common_degree", null, result -> reply[0] = result);
            Host.await(() -> reply[0] != null);
            assertEquals("网路不给力\n请检查后重试", new JSONObject(reply[0]).getString("msg"));
            assertEquals(2, calls.get());
        } finally {
            ConstantCode.TIMEOUT = timeout;
            silent.stop();
            ApiServer.start();
        }
    }

    @Test
    public void aCachedAddressIsFoundByItsFirstLevel() throws Exception {
        Host.server();
        CacheAddressInfo area = new CacheAddressInfo();
        area.setCodeOne("500000");
        area.setContentOne("重庆市");
        area.setCodeTwo("500103");
        area.setContentTwo("渝中区");
        ICacheAddressDs cache = DSFactory.getInstance().getCacheAddressDs();
        // One row holds both levels, so a lookup by the first-level code 500000 returns the row
        // with its second-level name.
        assertTrue(cache.inserCacheAddress(Arrays.asList(area)));
        assertEquals("渝中区", cache.queryCacheAddress("500000").getContentTwo());
    }

    @Test
    public void pushSwitchStateReachesTheServerAndIsKept() throws Exception {
        ApiServer server = Host.server();
        // The logged-in state is what turns the device push flag on.
        Host.logIn();
        assertTrue(SharedPreferencesUtils.getDeviceEffect());

        ActivityController<PushMessageSwitchActivity> settings =
                Robolectric.buildActivity(PushMessageSwitchActivity.class).setup();
        // The tap flips the push switch off. The change reaches the server after the screen
        // closes, so the test waits for the preference and then reads device_status on the first
        // seeded person.
        settings.get().findViewById(R.id.jianzhi_div).performClick();
        settings.get().findViewById(R.id.back_btn).performClick();
        settings.pause().stop().destroy();
        Host.await(() -> !SharedPreferencesUtils.getDeviceEffect());
        synchronized (server.state) {
            assertEquals(2, server.state.getJSONArray("persons").getJSONObject(0).getInt("device_status"));
        }
    }

    /** The dialog with that title once it shows, other than the one given. */
    private static AlertDialog awaitDialog(String title, AlertDialog other) throws Exception {
        // The check requires a showing dialog with the title, not merely the latest one, because a
        // dismissed or earlier dialog can stay latest for a while.
        Host.await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog != other && dialog.isShowing()
                    && title.equals(shadowOf(dialog).getTitle().toString());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * A server in the stand-in's place as the proxy: counts the calls and answers each with the
     * reply, or with none within the app's timeout when the reply is null.
     */
    private static NanoHTTPD fake(String reply, AtomicInteger calls) throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the proxy property.
        NanoHTTPD fake = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                calls.incrementAndGet();
                try {
                    // The request body is read fully, by its content-length or 0 when absent,
                    // before the fake answers or stalls.
                    String length = session.getHeaders().get("content-length");
                    new DataInputStream(session.getInputStream()).readFully(new byte[length == null ? 0 : Integer.parseInt(length)]);
                    // 3000 ms is far above the 300 ms timeout set in the timeout test, so a null
                    // reply never arrives in time.
                    Thread.sleep(reply == null ? 3000 : 0);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", reply);
            }
        };
        fake.start();
        // Requests from the app go through the HTTP proxy named by this property, so they now
        // reach the fake.
        System.setProperty("http.proxyPort", String.valueOf(fake.getListeningPort()));
        return fake;
    }

    private static String logs(ApiServer server) {
        // The lock matches the server's own updates to state, so the logs array is read whole.
        synchronized (server.state) {
            return server.state.optJSONArray("logs").toString();
        }
    }
}
