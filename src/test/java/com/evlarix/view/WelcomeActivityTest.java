/*
 * Robolectric tests of WelcomeActivity's routing. With no stored login it must start
 * LoginActivity; with a login saved through LoginManager it must start MainActivity with the
 * CHECK_LOGIN extra set to true.
 */
package com.evlarix.view;

import android.content.Intent;

import com.evlarix.common.LoginManager;
import com.evlarix.entity.LoginUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Builds the activity, advances main-looper time by one second so delayed posted work runs,
     * requires the activity to be finishing, and returns the intent it started next.
     */
    private Intent route() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withoutStoredLoginGoesToLogin() {
        LoginManager.clearLogin();
        assertEquals(LoginActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void withStoredLoginGoesToMainAndChecksIt() {
        LoginUser user = new LoginUser();
        user.setUserName("13800138000");
        user.setPwd("abc123");
        LoginManager.saveLogin(user);
        Intent next = route();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("CHECK_LOGIN", false));
    }
}
