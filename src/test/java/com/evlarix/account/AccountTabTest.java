/*
 * Covers MainActivity's account tab and the screens it opens. The tests check the account card's
 * fields and avatar, the row shown for role 100, navigation from each row, profile editing,
 * account closure, logout, refusals from the server, and the terms and permission screens. Each
 * test starts from AccountBase's saved login and reset AccountServer, reaches the tab through
 * mine(), and reads the card from the fragment tagged for that tab. After the login user changes,
 * the tests pause and resume the controller and then expect the card to show the new values.
 */
package com.evlarix.account;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.evlarix.R;
import com.evlarix.common.Common;
import com.evlarix.common.LoginManager;
import com.evlarix.entity.MeasureItemInfo;
import com.evlarix.view.*;
import com.evlarix.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTabTest extends AccountBase {

    /** MainActivity with the "mine" tab (index 2) shown. */
    private static ActivityController<MainActivity> mine() {
        // setup runs create, start and resume, so the tab layout and its fragments exist before a
        // tab is selected.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) main.get().findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Selecting the tab posts fragment work to the main looper; idling commits it before
        // card() looks the fragment up.
        idle();
        return main;
    }

    private static View card(ActivityController<MainActivity> main) {
        // Finds the fragment for the tab at index 2 by its tag; call it only after mine() has
        // selected that tab.
        return main.get().getSupportFragmentManager().findFragmentByTag("tag_2").getView();
    }

    @Test
    public void cardShowsAccountAndAvatar() {
        // The avatar URL points at the AccountServer's image path on the same host and port, so
        // the image load is answered locally.
        LoginManager.getLoginUser().setProfileImageUrl("http://" + Common.host("") + ":8888/img/me.png");
        View c = card(mine());
        assertEquals("张工", shown(c.findViewById(R.id.tv_nickname)));
        assertEquals("示例勘探有限公司", shown(c.findViewById(R.id.tv_company_name)));
        assertEquals(PHONE, shown(c.findViewById(R.id.tv_call_phone)));
        assertEquals("北京市海淀区示例路1号", shown(c.findViewById(R.id.tv_address)));
        assertEquals(View.GONE, c.findViewById(R.id.view_param).getVisibility());
        ImageView avatar = c.findViewById(R.id.imgUser);
        // The image loads asynchronously; the wait ends once a BitmapDrawable has replaced
        // whatever the view held first.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void cardPrecedenceAndAdminRow() {
        // Role 100 with a nickname and no account username: the card shows the nickname and the
        // param row, and the avatar stays a GradientDrawable.
        login(100, "微信用户", null);
        ActivityController<MainActivity> main = mine();
        View c = card(main);
        assertEquals("微信用户", shown(c.findViewById(R.id.tv_nickname)));
        assertEquals(View.VISIBLE, c.findViewById(R.id.view_param).getVisibility());
        assertTrue(((ImageView) c.findViewById(R.id.imgUser)).getDrawable() instanceof GradientDrawable);
        // An empty username set after the card was built is shown after pause and resume, taking
        // the place of the nickname.
        LoginManager.getLoginUser().getAccountInfo().setUsername("");
        main.pause().resume();
        assertEquals("", shown(card(main).findViewById(R.id.tv_nickname)));
    }

    @Test
    public void rowsOpenTheirScreens() {
        MainActivity main = mine().get();
        // rows[i] must open screens[i]; the two arrays are matched by index and must stay the same
        // length.
        int[] rows = {R.id.view_zhanjia_service, R.id.view_about, R.id.view_fuwutiaokuan,
                R.id.view_zhanghaoanquan, R.id.view_yijianfankui, R.id.view_system_rights_management};
        Class<?>[] screens = {ExpertServiceActivity.class, AboutActivity.class, FuwutiaokuanActivity.class,
                ZhanhaoanquanActivity.class, FeedbackActivity.class, SystemRightsManagementActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // Each click queues one start, and next() consumes it, so every row is checked against
            // its own intent.
            click(main, rows[i]);
            assertStarted(screens[i], next());
        }
    }

    @Test
    public void editedProfileComesBackOnTheCard() {
        ActivityController<MainActivity> main = mine();
        ((Toolbar) card(main).findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_edit, 0);
        EditAccountInfoActivity edit = follow(EditAccountInfoActivity.class);
        EditText nick = edit.findViewById(R.id.et_nickname);
        assertEquals("张工", nick.getText().toString());
        nick.setText("");
        click(edit, R.id.but_save);
        // An empty nickname is refused on the client with a toast, and the screen stays open.
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        nick.setText("李工");
        ((EditText) edit.findViewById(R.id.et_address)).setText("上海市浦东新区2号");
        click(edit, R.id.but_save);
        // The screen finishes only after the server accepts the save, so the success toast and the
        // server record are checked after it.
        waitFor(edit::isFinishing);
        assertEquals(text(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // Reads the server's stored record for PHONE, not the local copy, to prove the edit was
        // sent.
        assertEquals("上海市浦东新区2号", server.accountInfo(PHONE).get("address"));
        // Pause and resume make the card show the edited nickname and address.
        main.pause().resume();
        assertEquals("李工", shown(card(main).findViewById(R.id.tv_nickname)));
        assertEquals("上海市浦东新区2号", shown(card(main).findViewById(R.id.tv_address)));
    }

    @Test
    public void closingTheAccountForgetsItEverywhere() {
        // Seeds a local measurement row, a data folder and a preference for PHONE, so the test can
        // check that closing the account removes each of them.
        new MeasureItemInfo("测点1", "0", "10", "北京", PHONE, "2024-01-01").save();
        File folder = new File(Common.DAT_DIRECTORY + "/" + PHONE);
        new File(folder, "dat").mkdirs();
        SPUtils.getInstance().put("yhxyOk", true);
        ZhanhaoanquanActivity screen = open(ZhanhaoanquanActivity.class);
        click(screen, R.id.text_deleteaccount);
        // The closure takes effect only through the confirm dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        assertEquals(text(R.string.delete_succeed), ShadowToast.getTextOfLatestToast());
        assertFalse(server.exists(PHONE));
        assertEquals(0, MeasureItemInfo.count(MeasureItemInfo.class, "create_by=?", new String[]{PHONE}));
        assertFalse(folder.exists());
        // With true as the default this check passes only if the key is stored as false; a removed
        // key would return true.
        assertFalse(SPUtils.getInstance().getBoolean("yhxyOk", true));
        Intent login = next();
        assertStarted(LoginActivity.class, login);
        // FLAG_ACTIVITY_CLEAR_TASK means closing the account also clears the back stack under the
        // login screen.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(LoginManager.isLogined());
    }

    @Test
    public void logOutAsksThenShowsLogin() {
        MainActivity main = mine().get();
        click(main, R.id.but_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirm button posted before isFinishing is checked.
        idle();
        assertTrue(main.isFinishing());
        Intent login = next();
        assertStarted(LoginActivity.class, login);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Logout leaves the QHKT_LOGIN_TOKEN preferences file with no entries at all.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("QHKT_LOGIN_TOKEN", 0).getAll().isEmpty());
        assertFalse(LoginManager.isLogined());
    }

    @Test
    public void refusalsFromTheServerAreShown() {
        // A user name other than the seeded PHONE, so the server refuses both the save and the
        // closure below.
        LoginManager.getLoginUser().setUserName("13900009999");
        EditAccountInfoActivity edit = open(EditAccountInfoActivity.class);
        click(edit, R.id.but_save);
        waitForToast(R.string.save_faild);
        // A refused save keeps the edit screen open.
        assertFalse(edit.isFinishing());
        ZhanhaoanquanActivity close = open(ZhanhaoanquanActivity.class);
        click(close, R.id.text_deleteaccount);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.delete_failed);
        // A refused closure leaves the user logged in.
        assertTrue(LoginManager.isLogined());
        FeedbackActivity feedback = open(FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.edit_yijianfankui)).setText("  ");
        // Whitespace-only text gets past the client's empty check, so the failure toast comes from
        // the server's reply, not from please_feedback.
        click(feedback, R.id.but_yijianfankui);
        waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void termsAndPermissionRowsOpenTheirScreens() {
        FuwutiaokuanActivity terms = open(FuwutiaokuanActivity.class);
        click(terms, R.id.text_privacy);
        Intent privacy = next();
        assertStarted(UserServiceActivity.class, privacy);
        // -1 as the default makes a missing extra fail this check as well.
        assertEquals(1, privacy.getIntExtra("type", -1));
        click(terms, R.id.text_recall);
        assertStarted(ZhanhaoanquanActivity.class, next());

        // Coarse location is granted before the screen opens, so the GPS row shows the beallow
        // hint while the data row shows its settings prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        SystemRightsManagementActivity rights = open(SystemRightsManagementActivity.class);
        assertEquals(text(R.string.beallow), "" + ((TextView) rights.findViewById(R.id.text_gps_switch)).getHint());
        assertEquals("去设置", "" + ((TextView) rights.findViewById(R.id.text_data_switch)).getHint());
        click(rights, R.id.but_linear_data);
        Intent settings = next();
        // The data row opens the system app-details settings for this package, with the package
        // URI as data.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.evlarix", settings.getDataString());
    }
}
