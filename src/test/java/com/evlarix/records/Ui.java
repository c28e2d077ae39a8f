/*
 * Shared steps for the records tests: main() stores a login for USER, builds MainActivity through
 * its full lifecycle and keeps its controller in the static ctl. click(int), tab() and the tests'
 * pause, resume and recreate calls all go through ctl, so main() must run first in every test.
 * idle() drains the main looper, and click() and tab() idle after acting so posted work has run
 * before the next assertion.
 */
package com.evlarix.records;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.evlarix.R;
import com.evlarix.common.LoginManager;
import com.evlarix.entity.LoginUser;
import com.evlarix.view.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps: a logged-in MainActivity and its controls. */
final class Ui {
    static final String USER = "13900000001";
    /**
     * Set anew by every main() call; after ctl.recreate() the current activity must be fetched
     * again with ctl.get().
     */
    static ActivityController<MainActivity> ctl;

    static MainActivity main() {
        butterknife.internal.Clicks.enable();
        LoginUser user = new LoginUser();
        user.setUserName(USER);
        user.setPwd("demo123");
        // The login is saved before the activity is built, so MainActivity starts already signed
        // in as USER.
        LoginManager.saveLogin(user);
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        shadowOf(ctl.get()).clearNextStartedActivities(); // the storage permission request
        return ctl.get();
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void click(View v) {
        // performClick runs the listener at once; idling afterwards runs whatever it posted, such
        // as toasts and list reloads.
        v.performClick();
        idle();
    }

    static void click(int id) {
        click(ctl.get().findViewById(id));
    }

    /**
     * Selecting the tab and idling lets the fragment switch run before the caller checks
     * visibility.
     */
    static void tab(int index) {
        ((TabLayout) ctl.get().findViewById(R.id.tabLayout)).getTabAt(index).select();
        idle();
    }

    static String label(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
