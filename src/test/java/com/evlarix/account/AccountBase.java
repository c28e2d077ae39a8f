/*
 * Base class for the account-screen tests, run under Robolectric. A single AccountServer on port
 * 8888 starts before each test class and stops after it. Every test then starts from a reset
 * server, re-enabled ButterKnife clicks, a saved login for PHONE and an emptied AppUpdateManager
 * static field. Subclasses open activities with open, click and follow. They wait for asynchronous
 * results with waitFor, which advances the paused main looper in 100 ms steps until a condition
 * holds or five seconds of wall time pass.
 */
package com.evlarix.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evlarix.common.LoginManager;
import com.evlarix.entity.AccountInfo;
import com.evlarix.entity.LoginUser;
import com.evlarix.stubs.AccountServer;
import com.evlarix.utils.AppUpdateManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Account-tab tests: the account server stand-in and a logged-in user (seeded account PHONE). */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountBase {
    static final String PHONE = "13900000001";
    /**
     * Shared by every test of a subclass: created in startServer, emptied per test by reset() in
     * fresh, and stopped in stopServer.
     */
    static AccountServer server;

    @BeforeClass
    public static void startServer() {
        server = AccountServer.start(8888);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void fresh() throws Exception {
        server.reset();
        // Re-enables ButterKnife's click debounce, so a click left pending by the previous test
        // cannot swallow the first click of this one.
        butterknife.internal.Clicks.enable();
        // Role 0 with no nickname but an account username: the card tests expect the nickname view
        // to show that username in this case.
        login(0, null, "张工");
        // Nulls the static field by reflection, so a manager stored there by an earlier test is
        // not reused; the string must match the declared field name or getDeclaredField throws.
        Field update = AppUpdateManager.class.getDeclaredField("appUpdateManager");
        update.setAccessible(true);
        update.set(null, null);
    }

    /**
     * PHONE becomes the login user name and the username goes into AccountInfo, so requests keyed
     * by PHONE reach the account the server seeds; the saved user is also returned so callers can
     * change it further.
     */
    static LoginUser login(int role, String nickName, String username) {
        LoginUser user = new LoginUser();
        user.setUserName(PHONE);
        user.setRole(role);
        user.setNickName(nickName);
        AccountInfo info = new AccountInfo();
        info.setUsername(username);
        info.setCompanyname("示例勘探有限公司");
        info.setAddress("北京市海淀区示例路1号");
        user.setAccountInfo(info);
        LoginManager.saveLogin(user);
        return user;
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) {
        // The deadline is wall time, not looper time, because the server answers on its own
        // threads; each pass advances the looper by 100 ms, and the test fails with "timed out"
        // once 5000 ms pass with done still false.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets the stand-in and the main looper run for ms milliseconds. */
    static void settle(long ms) {
        // The condition turns true only after ms of wall time, so background threads get that long
        // while queued main-thread tasks keep running in 100 ms looper steps.
        long until = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    static String shown(View view) {
        return ((TextView) view).getText().toString();
    }

    static void waitForToast(int id) {
        // Compares with the resolved resource string; ShadowToast exposes only the latest toast's
        // text, so a toast replaced by a later one never matches.
        waitFor(() -> text(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click runs what the click posted to the main looper, such as toasts and
        // activity starts, before the caller checks them.
        idle();
    }

    static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    static Intent next() {
        // Removes and returns the oldest recorded startActivity intent, so each call consumes one;
        // it returns null when none is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void assertStarted(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    static <T extends Activity> T follow(Class<T> cls) {
        Intent intent = next();
        assertStarted(cls, intent);
        // The same intent is passed to the new activity so its extras arrive, and only after the
        // component was asserted.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
