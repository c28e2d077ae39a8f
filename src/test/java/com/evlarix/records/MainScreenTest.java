/*
 * Drives MainActivity's outer shell in Robolectric: tab switching between the fragments found by
 * tag, the status bar text tone that each tab sets, the measure title strip's layout, the
 * two-press back exit, and the storage permission flow. Each test starts from Ui.main(), which
 * stores a login and runs the activity through setup. answer() replays the result intent the
 * platform would dispatch, so the activity's own permission callback handles each denial.
 */
package com.evlarix.records;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;

import com.evlarix.R;
import com.evlarix.view.MainActivity;
import com.evlarix.view.fragments.AccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static com.evlarix.records.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * True when the light-status-bar flag is clear, so the status bar icons are drawn light; the
     * measure tab expects true and the account tab expects false.
     */
    private static boolean lightStatusText(MainActivity a) {
        return (a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == 0;
    }

    /** Delivers the system's answer to the pending storage request, as the permission dialog does. */
    private static void answer(MainActivity a, String[] perms, int result) {
        // The names and results arrays line up by index; perms holds one entry here, so one result
        // goes with it.
        Intent data = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, perms)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // Activity routes results whose who-string starts with "@android:requestPermissions:" to
        // its permission-result handling, so this reaches onRequestPermissionsResult as a real
        // dialog answer would.
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", 123, Activity.RESULT_OK, data);
    }

    @Test
    public void tabsShowEachFragmentOnceAndTheMeasureTabSetsItsIndicator() {
        MainActivity a = main();
        FragmentManager fm = a.getSupportFragmentManager();
        // Pages are looked up by the tags "tag_" plus their index; at start page 0 is shown and
        // page 1 is already present but hidden.
        Fragment measure = fm.findFragmentByTag("tag_0");
        assertTrue(fm.findFragmentByTag("tag_1").isHidden());
        assertFalse(measure.isHidden());
        tab(2);
        Fragment account = fm.findFragmentByTag("tag_2");
        assertTrue(account instanceof AccountFragment);
        assertTrue(measure.isHidden());
        assertFalse(lightStatusText(a));
        tab(0);
        // The same instance proves that going back to tab 0 reuses the existing fragment instead
        // of adding a new one.
        assertSame(measure, fm.findFragmentByTag("tag_0"));
        assertFalse(measure.isHidden());
        assertTrue(account.isHidden());
        assertTrue(lightStatusText(a));

        TabLayout titles = a.findViewById(R.id.tabLayout_measure_title);
        // A TabLayout's first child is its strip of tab views, so the strip's child count is the
        // tab count.
        LinearLayout strip = (LinearLayout) titles.getChildAt(0);
        assertEquals(2, strip.getChildCount());
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) strip.getChildAt(1).getLayoutParams();
        assertEquals(1f, p.weight, 0);
        // The second tab fills the remaining width (weight 1) and is inset evenly on both sides by
        // a margin greater than zero.
        assertTrue(p.leftMargin > 0 && p.leftMargin == p.rightMargin);
    }

    @Test
    public void secondBackWithinASecondExits() {
        MainActivity a = main();
        a.onBackPressed();
        // The first press only warns with a toast; the activity stays open.
        assertEquals(text(R.string.exit_again), toast());
        assertFalse(a.isFinishing());
        // 1100 ms passes the one-second window, so the next press counts as a first press again
        // and only the third press, which comes right after it, finishes.
        shadowOf(getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void storagePermissionIsRequestedAndAPermanentDenialOffersTheSettings() {
        MainActivity a = main();
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The request is made during setup, with the activity's REQUEST_WRITE_EXTERNAL_STORAGE
        // code and only the storage permission.
        assertEquals(MainActivity.REQUEST_WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestCode);
        assertArrayEquals(perms, shadowOf(a).getLastRequestedPermission().requestedPermissions);

        // Denied but the system may still ask: requested again, no dialog.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(perms[0], true);
        Object first = shadowOf(a).getLastRequestedPermission();
        answer(a, perms, PackageManager.PERMISSION_DENIED);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A new request object means the activity asked again after the soft denial.
        assertNotSame(first, shadowOf(a).getLastRequestedPermission());

        // With the rationale off, a denial reads as permanent, so the activity shows its dialog
        // instead of asking again.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(perms[0], false);
        answer(a, perms, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.demande_de_permission), shadowOf(dialog).getTitle().toString());
        assertEquals(text(R.string.sd_permissions), shadowOf(dialog).getMessage().toString());
        // The positive button opens this package's app details page in the system settings,
        // matched by action and "package:" data URI.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());
    }
}
