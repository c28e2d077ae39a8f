/*
 * Splash screen that restores the saved login info, starts an app update check, and after a
 * delayed handler message opens either the main screen or the login screen. The login info is read
 * before the handler is created, so it always runs before the routing check in goToMainOrLogin.
 */
package com.evlarix.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.evlarix.R;
import com.evlarix.common.LoginManager;
import com.evlarix.utils.AppUpdateManager;

public class WelcomeActivity extends AppCompatActivity {
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        LoginManager.readLoginInfo(this);
        // After 800 ms this screen is replaced by the main or login screen. The message code 1 is
        // not checked; onDestroy removes it if the user leaves first.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                goToMainOrLogin();
            }

        };
        handler.sendEmptyMessageDelayed(1, 800);

        AppUpdateManager.getInstance(this).runCheck(false);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(1);
    }

    /**
     * Only a logged-in user is sent to MainActivity, with CHECK_LOGIN set to true; the login
     * screen gets no extras. finish() takes the splash off the back stack, so pressing back from
     * the next screen does not return here.
     */
    private void goToMainOrLogin() {
        Intent intent = new Intent();
        if (LoginManager.isLogined()) {
            intent.putExtra("CHECK_LOGIN", true);
            intent.setClass(this, MainActivity.class);
        } else {
            intent.setClass(this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
