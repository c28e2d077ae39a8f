/*
 * Keeps the signed-in user in static memory and mirrors it to a private SharedPreferences file so
 * a login survives restarts. initApplicationContext must run first, because every later call reads
 * and writes through that context. saveLogin updates memory and disk together, getLoginUser and
 * isLogined reload from disk when memory is empty, and clearLogin or logOut wipe both.
 */
package com.evlarix.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evlarix.entity.LoginUser;
import com.evlarix.view.LoginActivity;

/**
 * Describe:登录状态管理类
 */

public class LoginManager {
    /**
     * Name of the preferences file; the U_* keys below only have meaning inside it.
     */
    private static final String QHKT_LOGIN_TOKEN = "QHKT_LOGIN_TOKEN";

    public static Context applicationContext;
    /**
     * Null means either not loaded yet or not signed in, so reads fall back to the stored copy.
     */
    private static LoginUser login;
    private static String TOKEN;
    /**
     * Role codes and third-party login types are separate number spaces even though both use 100
     * and 101.
     */
    public static final int SYS_ROLE_MANAGER = 100;
    public static final int SYS_ROLE_USER = 101;

    //第三方登录类型
    public static final int WX_THIRD_TYPE = 100;
    public static final int QQ_THIRD_TYPE = 101;
    public static final int WB_THIRD_TYPE = 102;
    public static final int USER_THIRD_TYPE = 103;

    public static final String IS_AUTHORIZATION_OUT = "IS_AUTHORIZATION_OUT";

    public static void initApplicationContext(Context applicationContext) {
        LoginManager.applicationContext = applicationContext;
    }

    /**
     * 添加登录状态信息
     */
    public static void saveLogin(LoginUser loginUser) {
        // A null user is ignored, leaving any earlier login in place.
        if (loginUser == null) return;
        login = loginUser;
        TOKEN = login.getToken();
        //保存到本地
        saveLoginInfo(applicationContext, login);
    }


    /**
     * 获取登录的用户信息
     */
    public static LoginUser getLoginUser() {
        // With nothing stored, login stays null, so this reread happens on every call.
        if (login == null) readLoginInfo(applicationContext);
        return login;
    }

    /**
     * 是否登录了
     *
     * @return true 登录了
     */
    public static boolean isLogined() {
        if (login == null) readLoginInfo(applicationContext);
        return login != null;
    }

    /**
     * 注销登录
     */
    public static void logOut(boolean isAuthorizationOut) {
        clearLogin();
        Intent intent = new Intent(applicationContext, LoginActivity.class);
        // The application context has no activity task, so NEW_TASK is required; with CLEAR_TASK
        // the login screen replaces the whole back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (isAuthorizationOut) {
            // The extra is set only for authorization logouts, so its absence means an ordinary
            // logout.
            intent.putExtra(IS_AUTHORIZATION_OUT, true);
        }
        applicationContext.startActivity(intent);
    }

    /**
     * 清除登陆信息
     */
    public static void clearLogin() {
        login = null;
        TOKEN = null;
        clear(applicationContext);
    }

    public static String getToken() {
        if (TOKEN == null) {
            // Callers get an empty string, never null, when no one is signed in.
            return "";
        }
        return TOKEN;
    }

    /**
     * 从本地读取登陆信息
     */
    public static void readLoginInfo(Context context) {
        // Memory is reset first, so a failed or empty read leaves the user signed out.
        login = null;
        TOKEN = null;
        LoginUser user = new LoginUser();
        try {
            SharedPreferences preferences = context.getSharedPreferences(QHKT_LOGIN_TOKEN, Context.MODE_PRIVATE);
            user.setUserName(preferences.getString("U_NAME", null));
            user.setPwd(preferences.getString("U_PWD", null));
            user.setToken(preferences.getString("U_TOKEN", null));
            // Missing ints read back as 0, which matches none of the role or login type constants.
            user.setThirdType(preferences.getInt("U_THIRD", 0));
            user.setRole(preferences.getInt("U_ROLE", 0));
            user.setNickName(preferences.getString("U_NICKNAME", null));
            user.setProfileImageUrl(preferences.getString("U_IMGURL", null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A stored user counts only if it has a user name; a token alone is not enough.
        if (user.getUserName() == null) return;
        login = user;
        TOKEN = login.getToken();
    }

    /**
     * 保存登陆信息到本地
     */
    private static void saveLoginInfo(Context context, LoginUser user) {
        if (user == null) return;
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(QHKT_LOGIN_TOKEN, Context.MODE_PRIVATE).edit();
            editor.putString("U_NAME", user.getUserName());
            editor.putString("U_TOKEN", user.getToken());
            editor.putString("U_PWD", user.getPwd());
            editor.putInt("U_ROLE", user.getRole());
            editor.putInt("U_THIRD", user.getThirdType());
            editor.putString("U_NICKNAME", user.getNickName());
            editor.putString("U_IMGURL", user.getProfileImageUrl());
            // apply writes in the background; the in-memory fields were already set by saveLogin.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void clear(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(QHKT_LOGIN_TOKEN, Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
