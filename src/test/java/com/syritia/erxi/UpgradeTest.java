/*
 * Drives NativeNotification.Upgrade and the DownloadManager against a local HttpServer. Every body
 * is 64 KB of bytes seeded by the request path, so md5 and file comparisons can recompute any
 * file. The server records each Range header in ranges. When slow is set, it holds a request from
 * byte 0 on the gate semaphore after the headers and again at the half point, so a test can watch
 * progress or cancel mid-transfer. A local broadcast receiver collects completed ACTION_UPGRADE
 * intents into done. Each test starts with a fresh DownloadManager singleton and wifi connected.
 * tearDown releases 100 permits so no handler thread stays blocked.
 */
package com.syritia.erxi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syritia.erxi.base.utils.BackgroundHandler;
import com.syritia.erxi.base.utils.Hex;
import com.syritia.erxi.base.utils.KSystemUtils;
import com.syritia.erxi.integratelibs.downloader.DownloadManager;
import com.syritia.erxi.integratelibs.downloader.DownloadStatus;
import com.syritia.erxi.integratelibs.downloader.DownloadTask;
import com.syritia.erxi.integratelibs.downloader.DownloadTaskListener;
import com.syritia.erxi.manager.ManagerFactory;
import com.syritia.erxi.manager.UpgraderManger;
import com.syritia.erxi.module.react.NativeNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

/** Upgrade and download control, against an HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * Stores "null" for a request without Range, so tests can check both the number of requests
     * and where a resumed one started.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    private final List<Intent> done = Collections.synchronizedList(new ArrayList<>());
    /**
     * Starts with no permits; each release lets one held handler pass one wait point.
     */
    private final Semaphore gate = new Semaphore(0);
    /**
     * Read by server handler threads while tests change it, hence volatile.
     */
    private volatile boolean slow;
    private HttpServer server;
    private MainActivity a;
    private NativeNotification n;

    @Before
    public void setUp() throws Exception {
        // The singleton is reset before the activity starts, so tasks and the database from an
        // earlier test do not carry over.
        newManager();
        // Port 0 takes any free port; url reads the chosen port back from the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        a = TestApp.startMain().get();
        n = TestApp.module(a, NativeNotification.class);
        wifi(true);
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                if (i.getIntExtra("status", 0) == DownloadStatus.DOWNLOAD_STATUS_COMPLETED) {
                    done.add(i);
                }
            }
        }, new IntentFilter(MainController.ACTION_UPGRADE));
    }

    @After
    public void tearDown() {
        gate.release(100);
        server.stop(0);
    }

    /** Bodies are 64 KB; when slow, a first request waits for a permit after the headers and at half. */
    private void serve(HttpExchange ex) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ranges.add(String.valueOf(range));
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/missing") || path.startsWith("/err")) {
            ex.sendResponseHeaders(path.startsWith("/err") ? 500 : 404, -1);
            ex.close();
            return;
        }
        byte[] b = body(path);
        // The start offset is the digits of the header, so "bytes=32768-" gives 32768. The
        // response then sends the remaining 32768 bytes with status 206.
        int start = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        // mid is half the body, or the start if that lies later, so a request resuming past the
        // half writes nothing in its first part.
        int mid = Math.max(start, b.length / 2);
        // Only requests from byte 0 are held, so resumed requests stream straight through.
        boolean hold = slow && start == 0;
        ex.sendResponseHeaders(range == null ? 200 : 206, b.length - start);
        try (OutputStream o = ex.getResponseBody()) {
            if (hold) gate.tryAcquire(10, TimeUnit.SECONDS);
            o.write(b, start, mid - start);
            o.flush();
            if (hold) gate.tryAcquire(10, TimeUnit.SECONDS);
            o.write(b, mid, b.length - mid);
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    private static byte[] body(String path) {
        byte[] b = new byte[65536];
        // Seeding Random with the path hash makes a path always yield the same bytes, which md5
        // and every file comparison rely on.
        new Random(path.hashCode()).nextBytes(b);
        return b;
    }

    private static String md5(String path) {
        return Hex.encode(KSystemUtils.md5(body(path)));
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void upgrade(boolean app, String path, String md5) {
        WritableMap p = Arguments.createMap();
        p.putBoolean("app_upgrade", app);
        p.putString("url", url(path));
        p.putString("md5", md5);
        n.Upgrade(p);
    }

    private void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) a.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Drops the DownloadManager (and closes its database) so the next getInstance makes a new one. */
    private static void newManager() throws Exception {
        // The private singleton field is cleared by reflection. The old instance's database is
        // closed first, so getInstance reopens it.
        Field f = DownloadManager.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        Object m = f.get(null);
        if (m != null) {
            Field db = DownloadManager.class.getDeclaredField("mDB");
            db.setAccessible(true);
            ((SQLiteDatabase) db.get(m)).close();
        }
        f.set(null, null);
    }

    private DownloadTask task(String id) {
        return DownloadManager.getInstance(a.getApplicationContext()).getTaskById(id);
    }

    private SharedPreferences prefs() {
        return a.getSharedPreferences("erxi_preference", Context.MODE_PRIVATE);
    }

    private Notification note(String path) {
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are keyed by superFastHash of the download url, so this finds the one for
        // that path.
        return shadowOf(nm).getNotification(KSystemUtils.superFastHash(url(path)));
    }

    private String noteText(String path, String key) {
        Notification x = note(path);
        return x == null ? null : String.valueOf(x.extras.getCharSequence(key));
    }

    private static boolean shown(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog counts as shown only if it is the latest, is still showing, and its title or
        // message equals the text.
        return d != null && d.isShowing() && (text.equals(String.valueOf(shadowOf(d).getTitle()))
                || text.equals(String.valueOf(shadowOf(d).getMessage())));
    }

    private static void answer(String text, int which) {
        TestApp.waitFor(() -> shown(text));
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling after the click runs the work the button posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bundleUpgradeOnWifiStoresFileWhoseMd5Matches() throws Exception {
        String md5 = md5("/ui.jsbundle");
        // Three calls follow: a correct md5 on mobile data, a call without app_upgrade, and a
        // wrong md5 on wifi. Afterwards exactly one request has reached the server. The single
        // completed broadcast carries file_ok false, and no ui_path is stored.
        wifi(false);
        upgrade(false, "/ui.jsbundle", md5);
        wifi(true);
        WritableMap noFlag = Arguments.createMap();
        noFlag.putString("url", url("/ui.jsbundle"));
        noFlag.putString("md5", md5);
        n.Upgrade(noFlag);
        upgrade(false, "/ui.jsbundle", "0123456789abcdef0123456789abcdef");
        TestApp.waitFor(() -> done.size() == 1);
        assertFalse(done.get(0).getBooleanExtra("file_ok", true));
        assertEquals(1, ranges.size());
        assertFalse(prefs().contains("ui_path"));

        // With the correct md5 the file is kept as <md5>.jsbundle in the downloads directory.
        // ui_md5 and ui_path are set, and getJSBundleFile returns that path.
        upgrade(false, "/ui.jsbundle", md5);
        TestApp.waitFor(() -> md5.equals(prefs().getString("ui_md5", null)));
        String path = prefs().getString("ui_path", null);
        assertEquals(new File(a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), md5 + ".jsbundle").getPath(), path);
        assertEquals(path, a.getJSBundleFile());
        assertArrayEquals(body("/ui.jsbundle"), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void appUpgradeAsksFirstNotifiesProgressAndChecksTheArchive() throws Exception {
        String md5 = md5("/app.apk");
        File apk = new File(a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), md5 + ".apk");
        // The archive reads as this very package and version, which is not an upgrade.
        shadowOf(a.getPackageManager()).setPackageArchiveInfo(apk.getPath(),
                a.getPackageManager().getPackageInfo(a.getPackageName(), 0));
        // slow holds the transfer after the headers and at the half point. This lets the test see
        // the start title, then the progress title, then the finished title, one gate release
        // apart.
        slow = true;
        upgrade(true, "/app.apk", md5);
        // The neutral button is followed by a second Upgrade, and only the positive answer leads
        // to a transfer. ranges ends at one request.
        answer("程序有新的更新！", DialogInterface.BUTTON_NEUTRAL);
        upgrade(true, "/app.apk", md5);
        answer("程序有新的更新！", DialogInterface.BUTTON_POSITIVE);
        TestApp.waitFor(() -> "开始下载".equals(noteText("/app.apk", Notification.EXTRA_TITLE)));
        gate.release();
        TestApp.waitFor(() -> "正在下载".equals(noteText("/app.apk", Notification.EXTRA_TITLE)));
        // Half of 65536 is 32768 bytes, shown as 32.8 of 65.5. The text divides byte counts by
        // 1000 and keeps one decimal.
        assertEquals("32.8/65.5 Kb", noteText("/app.apk", Notification.EXTRA_TEXT));
        gate.release();
        TestApp.waitFor(() -> "下载完成".equals(noteText("/app.apk", Notification.EXTRA_TITLE)));
        assertNotNull(note("/app.apk").contentIntent);
        assertEquals(1, ranges.size());
        // One archive refusal is logged, and no ACTION_VIEW activity is started afterwards.
        refused(1);
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_VIEW, i.getAction());
        }
        assertNotEquals("1.0.1", prefs().getString("app_version", null));
        // A finished download is not asked about again.
        wifi(false);
        n.NetWorkChange("mobile");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown("非WIFI环境，是否继续下载？"));
        wifi(true);
        // A newer archive without meta-data is refused too, from the stored task, with no new transfer.
        PackageInfo newer = new PackageInfo();
        newer.packageName = a.getPackageName();
        newer.versionCode = 65538;
        newer.signatures = a.getPackageManager().getPackageInfo(a.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        newer.applicationInfo = new ApplicationInfo();
        shadowOf(a.getPackageManager()).setPackageArchiveInfo(apk.getPath(), newer);
        // The new archive info is read from the stored file. refused(2) comes with ranges still at
        // one, so no second transfer happened.
        upgrade(true, "/app.apk", md5);
        answer("程序有新的更新！", DialogInterface.BUTTON_POSITIVE);
        refused(2);
        assertEquals(1, ranges.size());

        slow = false;
        // With slow off and a wrong md5, the check fails and the dialog with that text appears. No
        // notification remains for the url.
        upgrade(true, "/app.apk", "0123456789abcdef0123456789abcdef");
        answer("程序有新的更新！", DialogInterface.BUTTON_POSITIVE);
        TestApp.waitFor(() -> shown("文件校验失败!"));
        assertNull(note("/app.apk"));
    }

    /** Waits until the apk check has refused this many archives. */
    private static void refused(long count) {
        // Counts log lines tagged UpgraderManger with that exact message. Waiting for an exact
        // count ties each call to one more refusal.
        TestApp.waitFor(() -> ShadowLog.getLogsForTag("UpgraderManger").stream()
                .filter(l -> l.msg.equals("Sigture Check: error")).count() == count);
    }

    /** Starts a bundle download that the server holds at half the file. */
    private DownloadTask startHeld(String path) {
        slow = true;
        // One permit lets the request past the header wait, and it then blocks at the half point.
        // The task therefore settles at 50 percent.
        gate.release();
        upgrade(false, path, md5(path));
        // The task id is the md5 plus ".jsbundle", the same name the stored file gets.
        String id = md5(path) + ".jsbundle";
        TestApp.waitFor(() -> task(id) != null && task(id).getPercent() == 50f);
        return task(id);
    }

    /** A cancelled run ends at or after its next read; returns the size of the part it kept. */
    private long stopped(DownloadTask t) {
        slow = false;
        // Clearing slow and releasing the half-point wait lets the handler send the rest. The
        // cancelled client stops at its next read, so the kept part is at least 32768 bytes and
        // below 65536.
        gate.release();
        TestApp.waitFor(() -> t.getDownloadStatus() == DownloadStatus.DOWNLOAD_STATUS_CANCEL);
        long size = t.getFile().length();
        assertTrue(size >= 32768 && size < 65536);
        return size;
    }

    private void resumed(String path, long from) throws IOException {
        TestApp.waitFor(() -> md5(path).equals(prefs().getString("ui_md5", null)));
        // Exactly two requests are expected: the first without Range, and the resume starting at
        // the kept size.
        assertEquals(Arrays.asList("null", "bytes=" + from + "-"), ranges);
        assertArrayEquals(body(path), Files.readAllBytes(new File(prefs().getString("ui_path", "")).toPath()));
    }

    @Test
    public void pausedTaskResumesWithRangeAfterConfirmOffWifi() throws Exception {
        DownloadTask t = startHeld("/p.jsbundle");
        // A second Upgrade of the same file takes up the running task.
        upgrade(false, "/p.jsbundle", md5("/p.jsbundle"));
        CountDownLatch queued = new CountDownLatch(1);
        // Waits for a runnable posted after Upgrade on the background thread, so the work Upgrade
        // queued there first has been handled before the task is compared.
        BackgroundHandler.PostOnBackThread(queued::countDown);
        assertTrue(queued.await(10, TimeUnit.SECONDS));
        assertSame(t, task(t.getId()));
        UpgraderManger up = ManagerFactory.getInstance().getManager(UpgraderManger.class);
        // PauseTask with true stops the task. With false while off wifi, it asks first, and only
        // the positive answer resumes with a Range request.
        up.PauseTask(a, t.getId(), true);
        long from = stopped(t);
        wifi(false);
        up.PauseTask(a, t.getId(), false);
        answer("非WIFI环境，是否继续下载？", DialogInterface.BUTTON_POSITIVE);
        resumed("/p.jsbundle", from);
    }

    @Test
    public void networkChangeStopsTasksAndRestartsThemOnWifi() throws Exception {
        DownloadTask t = startHeld("/n.jsbundle");
        wifi(false);
        // A mobile NetWorkChange cancels the running task without a new request. The later wifi
        // change restarts it from the kept size.
        n.NetWorkChange("mobile");
        long from = stopped(t);
        assertEquals(1, ranges.size());
        wifi(true);
        n.NetWorkChange("wifi");
        resumed("/n.jsbundle", from);
    }

    @Test
    public void storedTaskIsTakenUpByANewManager() throws Exception {
        DownloadTask t = startHeld("/s.jsbundle");
        t.cancel();
        long from = stopped(t);
        // A fresh manager takes up the stored task under the same id as a different DownloadTask
        // object, and resumes with a Range request.
        newManager();
        upgrade(false, "/s.jsbundle", md5("/s.jsbundle"));
        resumed("/s.jsbundle", from);
        assertNotSame(t, task(t.getId()));
    }

    @Test
    public void missingFileEndsInErrorAndCancelNotice() {
        // The server answers 404 for this path; the test waits for the notification title set for
        // that outcome.
        upgrade(true, "/missing.apk", "0123456789abcdef0123456789abcdef");
        answer("程序有新的更新！", DialogInterface.BUTTON_POSITIVE);
        TestApp.waitFor(() -> "下载取消".equals(noteText("/missing.apk", Notification.EXTRA_TITLE)));

        Map<String, Integer> codes = new ConcurrentHashMap<>();
        // Two tasks go straight to the DownloadManager. A Proxy listener records the code passed
        // to onError and returns null for every method. The 404 path must give
        // DOWNLOAD_ERROR_FILE_NOT_FOUND, and the 500 path DOWNLOAD_ERROR_IO_ERROR.
        for (String name : new String[] {"missing", "err"}) {
            DownloadTask t = new DownloadTask();
            t.setId(name);
            t.setUrl(url("/" + name));
            t.setFileDirName(a.getCacheDir().getPath());
            t.setFileBaseName(name);
            DownloadManager.getInstance(a).addDownloadTask(t, (DownloadTaskListener) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[] {DownloadTaskListener.class}, (p, m, args) -> {
                        if (m.getName().equals("onError")) codes.put(name, (Integer) args[1]);
                        return null;
                    }));
        }
        TestApp.waitFor(() -> codes.size() == 2);
        assertEquals(DownloadTaskListener.DOWNLOAD_ERROR_FILE_NOT_FOUND, (int) codes.get("missing"));
        assertEquals(DownloadTaskListener.DOWNLOAD_ERROR_IO_ERROR, (int) codes.get("err"));
    }
}
