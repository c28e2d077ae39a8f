/*
 * Robolectric tests of LoginActivity's start-up agreement dialog and its sign-in input checks.
 * Each test first writes the "yhxyOk" preference through SPUtils, so the activity built afterwards
 * either shows the AgreementDialog (false) or skips it (true). The agreement tests click one of
 * the dialog's buttons, then check the stored flag and whether the activity is finishing. The
 * input test clicks sign-in and reads the latest toast after each click.
 */
package com.evlarix.view;

import android.app.Dialog;

import com.blankj.utilcode.util.SPUtils;
import com.evlarix.R;
import com.evlarix.widget.AgreementDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Returns the dialog Robolectric recorded as shown most recently, and fails the test unless it
     * is an AgreementDialog that is still showing, so the caller's button click lands on that
     * dialog.
     */
    private static Dialog agreement(LoginActivity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void acceptedAgreementIsStoredAndNotAskedAgain() {
        SPUtils.getInstance().put("yhxyOk", false);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        agreement(activity).findViewById(R.id.tv_dialog_ok).performClick();
        assertTrue(SPUtils.getInstance().getBoolean("yhxyOk", false));
        assertFalse(activity.isFinishing());

        // Building a second activity leaves the count of shown dialogs unchanged, which proves the
        // stored true flag keeps the agreement from being asked again.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void declinedAgreementClosesTheScreen() {
        SPUtils.getInstance().put("yhxyOk", false);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        agreement(activity).findViewById(R.id.tv_dialog_no).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(SPUtils.getInstance().getBoolean("yhxyOk", false));
    }

    @Test
    public void emptyPhoneThenEmptyPasswordAreRefused() {
        butterknife.internal.Clicks.enable();
        SPUtils.getInstance().put("yhxyOk", true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.sign_in_button).performClick();
        assertEquals(text(R.string.prompt_register_phone), ShadowToast.getTextOfLatestToast());

        // Drains the main-looper work posted by the first click before the second attempt, which
        // has a phone number but no password.
        shadowOf(getMainLooper()).idle();
        activity.etEmail.setText("13800138000");
        activity.findViewById(R.id.sign_in_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(text(R.string.prompt_password), ShadowToast.getTextOfLatestToast());
    }
}
