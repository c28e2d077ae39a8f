/*
 * Runs the sign-in flows through the real screens against an AccountServer on port 8888, which is
 * started once, shared by the class and reset with two accounts before each test. Requests
 * complete off the main thread, so send() clicks and then polls through await() until a toast
 * appears or the screen finishes. started(), open() and returnTo() chain screens: they take the
 * next started intent, build the activity it names, and hand the child's result back to the
 * parent. stored() reads the login preferences file to check what was saved; UMShareAPI's static
 * state decides what a third-party login returns.
 */
package com.evlarix.signin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.evlarix.R;
import com.evlarix.common.Common;
import com.evlarix.common.LoginManager;
import com.evlarix.stubs.AccountServer;
import com.evlarix.view.BindPhoneActivity;
import com.evlarix.view.ForgotPasswordActivity;
import com.evlarix.view.FuwutiaokuanActivity;
import com.evlarix.view.LoginActivity;
import com.evlarix.view.MainActivity;
import com.evlarix.view.RegisterActivity;
import com.evlarix.view.UserServiceActivity;
import com.evlarix.view.WelcomeActivity;
import com.sahooz.library.PickActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in jobs through the screens, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Shared by all tests; a test that calls stopServer() leaves it null, so the next setUp starts
     * a fresh one.
     */
    private static AccountServer server;

    @Before
    public void setUp() {
        if (server == null) server = AccountServer.start(8888);
        server.reset();
        // The last argument is false for the first account and true for the second; after login
        // these show as U_ROLE 0 and 100.
        server.addAccount("13812345678", "pass123", false);
        server.addAccount("13987654321", "root888", true);
        LoginManager.clearLogin();
        // With this flag true the agreement dialog is not shown at login; the agreement test sets
        // it false to get the dialog.
        SPUtils.getInstance().put("yhxyOk", true);
        UMShareAPI.reset(); // Umeng not set up, as in a new process
        butterknife.internal.Clicks.enable();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    @Test
    public void passwordLoginOpensMainAndIsStored() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText pwd = a.findViewById(R.id.password);
        click(a, R.id.checkbox_pwd);
        // The checkbox switches the password field to visible input; a second click sets the
        // hidden password type again.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        click(a, R.id.checkbox_pwd);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
        type(a, R.id.email, "13812345678");
        type(a, R.id.password, "pass123");
        send(a, R.id.sign_in_button);
        started(a, MainActivity.class);
        assertEquals("13812345678", stored().getString("U_NAME", null));
        // A successful login stores name, password and role under the U_NAME, U_PWD and U_ROLE
        // keys.
        assertEquals("pass123", stored().getString("U_PWD", null));
        assertEquals(0, stored().getInt("U_ROLE", -1));
    }

    @Test
    public void loginAnswersAdminWrongPasswordUnknownAccountServerDown() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.getPresenter().checkLogin(); // nothing stored: no request
        type(a, R.id.email, "13812345678");
        type(a, R.id.password, "root888");
        send(a, R.id.sign_in_button);
        // A known account with the other account's password is refused with the incorrect-password
        // text.
        assertRefused(a, text(R.string.error_incorrect_password));
        started(login("13987654321", "root888"), MainActivity.class);
        assertEquals(100, stored().getInt("U_ROLE", 0));
        assertRefused(login("13812345678", "root888"), text(R.string.error_incorrect_password));
        // For an unknown phone the toast is the server's own message text, not an app string.
        assertRefused(login("13600000000", "pass123"), "账号不存在");
        stopServer();
        // With the server stopped the request cannot connect, and the connection error text is
        // shown.
        assertRefused(login("13812345678", "pass123"), text(R.string.request_connect_error));
    }

    @Test
    public void registerThenNextStartStaysSignedIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.register_button);
        Intent ri = started(login, RegisterActivity.class);
        Activity reg = open(ri);
        // Picks the country by its list name; the code field must then show "+1".
        pickCountry(reg, "美国");
        assertEquals("+1", ((TextView) reg.findViewById(R.id.tv_code)).getText().toString());
        type(reg, R.id.edit_phone, "2015550123");
        send(reg, R.id.tv_v_code);
        // lastCode gives the code the server issued for that phone, so the right code is always
        // typed.
        type(reg, R.id.edit_verification_vode, server.lastCode("2015550123"));
        type(reg, R.id.edit_password, "myPass9");
        send(reg, R.id.register_button);
        assertEquals(text(R.string.msg_register_succeed), ShadowToast.getTextOfLatestToast());
        // The registration screen's result goes back to login, which then opens MainActivity on
        // its own.
        returnTo(login, ri, reg);
        started(login, MainActivity.class);
        assertEquals("myPass9", server.password("2015550123"));
        // A fresh start with the stored login keeps MainActivity open, meaning the user is still
        // signed in.
        assertFalse(restart().isFinishing());
    }

    @Test
    public void registerFormChecksAndWrongCode() throws Exception {
        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The request count taken here shows that the three local checks below (a seven-digit
        // phone, a missing password, a three-character password) send nothing to the server.
        int requests = server.requests().size();
        type(reg, R.id.edit_phone, "1371111");
        send(reg, R.id.tv_v_code);
        assertEquals(text(R.string.phone_err), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.edit_phone, "13711112222");
        type(reg, R.id.edit_verification_vode, "123456");
        send(reg, R.id.register_button);
        assertEquals(text(R.string.prompt_set_password), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.edit_password, "abc");
        send(reg, R.id.register_button);
        assertEquals(text(R.string.password_err), ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.requests().size());

        send(reg, R.id.tv_v_code);
        // Appending a digit makes the code wrong, so the server refuses it, the screen stays open
        // and no account is made.
        type(reg, R.id.edit_verification_vode, server.lastCode("13711112222") + "9");
        type(reg, R.id.edit_password, "abc123");
        send(reg, R.id.register_button);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
        assertFalse(server.exists("13711112222"));
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forgot_password);
        Activity f = open(started(login, ForgotPasswordActivity.class));
        type(f, R.id.edit_phone, "13812345678");
        send(f, R.id.tv_v_code);
        type(f, R.id.edit_verification_code, server.lastCode("13812345678"));
        type(f, R.id.edit_password, "fresh77");
        type(f, R.id.edit_password_again, "fresh78");
        send(f, R.id.forgot_button);
        // Mismatched passwords are caught on the screen before any request is sent.
        assertEquals(text(R.string.again_password_error), ShadowToast.getTextOfLatestToast());
        type(f, R.id.edit_password_again, "fresh77");
        send(f, R.id.forgot_button);
        assertTrue(f.isFinishing());
        assertEquals(text(R.string.msg_forgot_password_succeed), ShadowToast.getTextOfLatestToast());
        assertRefused(login("13812345678", "pass123"), text(R.string.error_incorrect_password));
        // After the reset the old password is refused and the new one signs in, which finishes the
        // login screen.
        assertTrue(login("13812345678", "fresh77").isFinishing());
    }

    @Test
    public void weChatUserBindsPhoneAndBoundQQUserLogsStraightIn() throws Exception {
        String icon = "http://" + Common.host("") + ":8888/img/wx_own_1.png";
        // The account with uid wx_own_1 has no bound phone yet, so the login asks to bind one
        // first.
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, "wx_own_1", "小李", "女", icon);
        ActivityController<LoginActivity> lc = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = lc.get();
        send(login, R.id.image_wx);
        assertEquals(text(R.string.first_bindphone), ShadowToast.getTextOfLatestToast());
        Intent bi = started(login, BindPhoneActivity.class);
        assertEquals("wx_own_1", bi.getStringExtra(BindPhoneActivity.THIRD_UID));
        Activity bind = open(bi);
        type(bind, R.id.edit_phone, "13700001111");
        send(bind, R.id.tv_v_code);
        type(bind, R.id.edit_verification_vode, server.lastCode("13700001111"));
        send(bind, R.id.register_button);
        assertEquals(text(R.string.binding_success), ShadowToast.getTextOfLatestToast());
        // The bind result is delivered to a recreated LoginActivity, which must still finish the
        // sign-in from it.
        login = lc.recreate().get();
        returnTo(login, bi, bind);
        started(login, MainActivity.class);
        assertEquals("13700001111", server.boundPhone("wx_own_1"));
        assertEquals("13700001111", stored().getString("U_NAME", null));
        // The U_THIRD value marks the platform used: 100 here for WEIXIN, 101 for QQ below.
        assertEquals(100, stored().getInt("U_THIRD", 0));
        assertFalse(restart().isFinishing());
        // The platform's profile image URL is stored at login and read back after a fresh start.
        assertEquals(icon, LoginManager.getLoginUser().getProfileImageUrl());
        assertEquals(icon, stored().getString("U_IMGURL", null));

        UMShareAPI.setAccount(SHARE_MEDIA.QQ, "qq_own_2", "老王", "男", null);
        // The QQ uid is bound to an existing phone beforehand, so its login opens MainActivity
        // with no bind step.
        server.bind("qq_own_2", "13812345678");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        send(again, R.id.image_qq);
        started(again, MainActivity.class);
        assertEquals("13812345678", stored().getString("U_NAME", null));
        assertEquals(101, stored().getInt("U_THIRD", 0));
    }

    @Test
    public void thirdPartyCancelErrorAndServerRefusal() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The outcome set applies to the next authorisation: cancel shows the cancel text, and an
        // error shows a toast that starts with the failure text.
        UMShareAPI.setNextOutcome(UMShareAPI.Outcome.CANCEL);
        send(a, R.id.image_qq);
        assertEquals(text(R.string.cancel_the_login), ShadowToast.getTextOfLatestToast());
        UMShareAPI.setNextOutcome(UMShareAPI.Outcome.ERROR);
        send(a, R.id.image_wx);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(text(R.string.authorization_login_failed)));
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, "", "无名", "男", null);
        // Setting an account alone starts nothing; passing null skips the toast check.
        assertRefused(a, null);
        send(a, R.id.image_wx);
        assertRefused(a, "缺少参数 uid");
    }

    @Test
    public void changedPasswordExpiresTheStoredLoginAtStart() throws Exception {
        login("13812345678", "pass123");
        assertFalse(restart().isFinishing());
        // Adding the same phone again gives it a new password, so the stored one no longer matches
        // and the next start expires the login.
        server.addAccount("13812345678", "other55", false);
        Activity main = restart();
        assertTrue(main.isFinishing());
        assertEquals(text(R.string.login_information_expired), ShadowToast.getTextOfLatestToast());
        // An expired login finishes MainActivity with a toast and sends the user to LoginActivity.
        started(main, LoginActivity.class);
    }

    @Test
    public void agreementAndPrivacyPagesComeFromTheServer() throws Exception {
        SPUtils.getInstance().put("yhxyOk", false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The dialog shown while the flag is false links to the privacy page; clicking the link
        // opens UserServiceActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_button_user_privacy).performClick();
        page(started(login, UserServiceActivity.class), "userPrivacy.html", R.string.text_privacy, "我们重视您的隐私");
        Activity terms = Robolectric.buildActivity(FuwutiaokuanActivity.class).setup().get();
        terms.findViewById(R.id.text_useragreement).performClick();
        page(started(terms, UserServiceActivity.class), "userAgreement.html", R.string.text_useragreement, "欢迎使用本应用");
    }

    // ---- helpers ----

    private static void page(Intent i, String file, int title, String content) throws Exception {
        // The page's URL, title and content are all checked; the content is fetched again from the
        // server over HTTP by the test itself.
        Activity s = open(i);
        String url = ((WebView) s.findViewById(R.id.webView1)).getUrl();
        assertTrue(url, url.endsWith(":8888/app/" + file));
        assertEquals(text(title), ((TextView) s.findViewById(R.id.title_userservice)).getText().toString());
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(content));
        }
    }

    /** A new start: WelcomeActivity routes to MainActivity, whose re-check gets its answer. */
    private static Activity restart() throws Exception {
        Activity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // WelcomeActivity sends the user on only after a delay; idling one second runs that step.
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Activity main = open(started(w, MainActivity.class));
        // Main either finishes, because the re-check failed, or gets its account info filled in;
        // either one ends the wait.
        await(() -> main.isFinishing() || LoginManager.getLoginUser().getAccountInfo() != null);
        return main;
    }

    private static LoginActivity login(String phone, String pwd) throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.email, phone);
        type(a, R.id.password, pwd);
        send(a, R.id.sign_in_button);
        return a;
    }

    private static void assertRefused(Activity a, String toast) {
        assertFalse(a.isFinishing());
        // No activity must have been started by the refused attempt.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        if (toast != null) assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void pickCountry(Activity form, String name) throws Exception {
        click(form, R.id.item_country);
        Intent i = started(form, PickActivity.class);
        Activity pick = open(i);
        ListView list = (ListView) ((ViewGroup) pick.findViewById(android.R.id.content)).getChildAt(0);
        int pos = 0;
        while (!PickActivity.getCountries().get(pos).name.equals(name)) pos++;
        // The clicked view is not needed, so null is passed with pos as both position and row id.
        list.performItemClick(null, pos, pos);
        returnTo(form, i, pick);
    }

    private static void returnTo(Activity parent, Intent request, Activity child) {
        // Passes the child's result code and data intent to the parent, as the platform does when
        // the child finishes.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static Intent started(Activity from, Class<?> expected) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private static Activity open(Intent i) throws Exception {
        // Builds the activity class named in the intent, with that intent, through its full setup.
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Clicks and waits for the screen's answer: a toast, or the screen closing. */
    private static void send(Activity a, int id) throws InterruptedException {
        // The count is taken before the click so that only a toast raised by this click ends the
        // wait.
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts || a.isFinishing());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // One hundred rounds of 50 ms give the five-second limit; the looper is idled each round
        // so callbacks posted from request threads can run.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("no answer within 5 s");
    }

    private static SharedPreferences stored() {
        // The login preferences file, opened with mode 0 (private).
        return RuntimeEnvironment.getApplication().getSharedPreferences("QHKT_LOGIN_TOKEN", 0);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
