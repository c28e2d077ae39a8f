/*
 * Tests the app-update flow in its three places. The About screen checks the version file served
 * by AccountServer, and WelcomeActivity runs a silent check once per day. VersionMessageActivity
 * handles the download, the signature check, cancelling and mandatory updates. offer() builds the
 * offer screen from an AppVersions that matches what the server announces. signedLikeTheApp()
 * gives the installed package and the downloaded archive the same signature, and
 * assertInstallerOpened() checks the install intent. Only a signed download opens the installer;
 * an unsigned one is deleted after it completes.
 */
package com.evlarix.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlarix.R;
import com.evlarix.common.Common;
import com.evlarix.utils.AppUpdateManager;
import com.evlarix.utils.SharedPreferencesUtil;
import com.evlarix.view.AboutActivity;
import com.evlarix.view.VersionMessageActivity;
import com.evlarix.view.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppUpdateTest extends AccountBase {
    /**
     * The download target in Common's update directory; whether it exists tells the tests whether
     * the archive was kept.
     */
    private static final File APK = new File(Common.BIN_UPDATE_DIRECTORY, "QHKT_2.0.apk");

    private static PackageManager pm() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    private static boolean offered() {
        // Peeks instead of popping, so the start intent stays queued for a later next() or
        // follow().
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** Version 2.0 announced by the stand-in and handed to the offer screen. */
    private static VersionMessageActivity offer(boolean must, int min) {
        // The server and the intent carry the same version data, so a download started from the
        // offer screen fetches the apk the server serves.
        server.setAppVersion(2, "2.0", "新增导出", must, min);
        AppUpdateManager.AppVersions v = new AppUpdateManager.AppVersions();
        v.setVersionCode(2);
        v.setVersionName("2.0");
        v.setMustUpdate(must);
        v.setMinVersioMustUpdate(min);
        // Built from the same host and port 8888 as the server, with the server's own apk file
        // name.
        v.setApkUrl("http://" + Common.host("") + ":8888/apps/" + server.apkFileName());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VersionMessageActivity.class);
        return Robolectric.buildActivity(VersionMessageActivity.class, intent.putExtra("APPVERSIONS", v)).setup().get();
    }

    /** The installed app and the downloaded archive carry the same signature (test-only registration). */
    private static void signedLikeTheApp() throws Exception {
        // The same Signature array goes to the installed package and to the archive, so the two
        // compare equal.
        Signature[] signatures = {new Signature(new byte[]{1, 2, 3})};
        shadowOf(pm()).getInternalMutablePackageInfo("com.evlarix").signatures = signatures;
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.evlarix";
        archive.signatures = signatures;
        // Registered under the apk's absolute path, so reading the archive info of that file
        // returns this PackageInfo.
        shadowOf(pm()).setPackageArchiveInfo(APK.getAbsolutePath(), archive);
        // Common's paths were fixed by the first test of this JVM; FileProvider's roots must agree.
        ShadowEnvironment.setExternalStorageDirectory(new File(Common.BASE_DIRECTORY).getParentFile().toPath());
        // FileProvider caches its path roots in this static map; clearing it makes the next URI
        // lookup rebuild them from the storage directory just set.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static void assertInstallerOpened() {
        waitFor(AppUpdateTest::offered);
        Intent install = next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // This content URI depends on the roots rebuilt in signedLikeTheApp; with stale roots the
        // path part would differ.
        assertEquals("content://com.evlarix.provider/qhkt/updates/QHKT_2.0.apk", install.getDataString());
    }

    @Test
    public void aboutShowsChangeLogThenOffersNewerVersion() {
        AboutActivity about = open(AboutActivity.class);
        assertEquals("地球物理勘探 V1.0", shown(about.findViewById(R.id.tv_app_version)));
        TextView log = about.findViewById(R.id.tv_app_update_logs);
        // On open the screen fetches the version file and, with nothing newer, puts the up-to-date
        // text into the log view.
        waitFor(() -> "当前已是最新版本".equals(log.getText().toString()));
        click(about, R.id.but_checkv);
        waitForToast(R.string.latest_version);
        // The server now announces versionCode 2, above the installed one, so the next check
        // starts the offer screen instead of showing the latest_version toast.
        server.setAppVersion(2, "2.0", "新增导出", false, 0);
        click(about, R.id.but_checkv);
        waitFor(AppUpdateTest::offered);
        VersionMessageActivity offer = follow(VersionMessageActivity.class);
        assertEquals("2.0", shown(offer.findViewById(R.id.tv_version)));
        assertEquals("新增导出", shown(offer.findViewById(R.id.tv_message)));
    }

    @Test
    public void olderServerVersionIsNotOffered() {
        // Installed versionCode 3 is above the server's 2, so the check toasts latest_version and
        // starts nothing.
        shadowOf(pm()).getInternalMutablePackageInfo("com.evlarix").versionCode = 3;
        server.setAppVersion(2, "2.0", "新增导出", false, 0);
        AboutActivity about = open(AboutActivity.class);
        click(about, R.id.but_checkv);
        waitForToast(R.string.latest_version);
        assertNull(next());
        // No change log is shown when the server's version is not newer.
        assertEquals("", shown(about.findViewById(R.id.tv_app_update_logs)));
        List<Boolean> checked = new ArrayList<>();
        AppUpdateManager.getInstance(about).setUpdateAppListener(new AppUpdateManager.UpdateAppListener() {
            public void onChecked(boolean isNew) { checked.add(isNew); }
            public void onVersionsInfo(AppUpdateManager.AppVersions v) {}
        });
        // A direct runCheck(true) shows that the listener receives false for isNew in this same
        // case.
        AppUpdateManager.getInstance(about).runCheck(true);
        waitFor(() -> !checked.isEmpty());
        assertEquals("[false]", checked.toString());
    }

    @Test
    public void silentCheckAtStartRunsOncePerDay() {
        server.setAppVersion(2, "2.0", "新增导出", false, 0);
        open(WelcomeActivity.class);
        // String.valueOf copes with the null that next() returns until the start is recorded; each
        // poll consumes one intent.
        waitFor(() -> String.valueOf(next()).contains("VersionMessageActivity"));
        open(WelcomeActivity.class);
        // A second open on the same day is given time to fetch, yet the server log must show only
        // one versions.txt request.
        settle(500);
        assertEquals(1, server.requests().stream().filter(r -> r.endsWith("versions.txt")).count());
        // A later day, with 2.0 installed: 3.0 is offered.
        shadowOf(pm()).getInternalMutablePackageInfo("com.evlarix").versionCode = 2;
        server.setAppVersion(3, "3.0", "", false, 0);
        // Resetting the stored check day to 0 makes the last check look earlier, so the third open
        // fetches again and offers 3.0.
        new SharedPreferencesUtil(RuntimeEnvironment.getApplication(), "APP_NEW_VERSIONS").add("CHECK_APP_VERSIONS_DAY", 0).commit();
        open(WelcomeActivity.class);
        waitFor(() -> String.valueOf(next()).contains("VersionMessageActivity"));
    }

    @Test
    public void downloadNotSignedLikeTheAppIsDeleted() {
        VersionMessageActivity screen = offer(false, 0);
        // The archive here has no registered signature; the click shows the download view at once.
        click(screen, R.id.but_srartUpdate);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_download).getVisibility());
        ProgressBar bar = screen.findViewById(R.id.progressBar);
        // Progress reaches 100 and the file is then removed because its signature does not match,
        // so no installer is started.
        waitFor(() -> bar.getProgress() == 100 && !APK.exists());
        assertEquals("100%", shown(screen.findViewById(R.id.tv_progress)));
        assertNull(next());
    }

    @Test
    public void signedDownloadOpensTheInstaller() throws Exception {
        signedLikeTheApp();
        VersionMessageActivity screen = offer(false, 0);
        click(screen, R.id.but_srartUpdate);
        assertInstallerOpened();
        waitFor(screen::isFinishing);
        assertTrue(APK.exists());
    }

    @Test
    public void cancelledDownloadInstallsNothing() throws Exception {
        signedLikeTheApp();
        // An 8,000,000-byte apk keeps the download running long enough to cancel it midway.
        server.setApk(new byte[8_000_000]);
        VersionMessageActivity screen = offer(false, 0);
        screen.findViewById(R.id.but_srartUpdate).performClick();
        shadowOf(getMainLooper()).runOneTask(); // ButterKnife's click debounce only; idle() would wait for the download
        click(screen, R.id.but_cancel_update);
        // Cancel finishes the screen at once; settle then checks that the cut-off download never
        // opens the installer.
        assertTrue(screen.isFinishing());
        settle(1500);
        assertNull(next());
    }

    @Test
    public void mandatoryUpdateCannotBeLeftButRunsInBackground() throws Exception {
        signedLikeTheApp();
        VersionMessageActivity screen = offer(true, 0);
        // Mandatory with minimum 0: the close button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.imgBut_close).getVisibility());
        screen.finish(); // what Back reaches on a device (Robolectric's Back bypasses the override)
        // On a mandatory offer finish() shows the must_update dialog and leaves the screen
        // running.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.must_update), shown(dialog.findViewById(android.R.id.message)));
        assertFalse(screen.isFinishing());
        // Confirming starts the download, and the cancel button stays hidden while a mandatory
        // download runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.GONE, screen.findViewById(R.id.but_cancel_update).getVisibility());
        // Running in the background finishes the screen, while the download continues and still
        // opens the installer.
        click(screen, R.id.but_backgroundrun);
        assertTrue(screen.isFinishing());
        assertInstallerOpened();
    }

    @Test
    public void mandatoryOnlyBelowTheMinimumVersion() {
        // The installed version is below 2 but not below 1, so must=true hides the close button
        // only for min 2; with must=false it stays visible.
        assertEquals(View.GONE, offer(true, 2).findViewById(R.id.imgBut_close).getVisibility());
        assertEquals(View.VISIBLE, offer(true, 1).findViewById(R.id.imgBut_close).getVisibility());
        assertEquals(View.VISIBLE, offer(false, 2).findViewById(R.id.imgBut_close).getVisibility());
    }
}
