// Stand-in for the Umeng social SDK (not served by any registry): a plain sign-in service.
// getPlatformInfo answers on the main thread with onStart and then onComplete (keys uid, name,
// gender, iconurl of the account "signed in" on that platform), or onError when the SDK or the
// platform was not configured. The signed-in accounts and the outcome of the next request are
// state held here, set through the static test hooks setAccount / setNextOutcome / reset.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    /** What the next getPlatformInfo call answers (when the SDK and platform are configured). */
    public enum Outcome { COMPLETE, CANCEL, ERROR }

    private static final class Account {
        final String uid, name, gender, iconurl;

        Account(String uid, String name, String gender, String iconurl) {
            this.uid = uid;
            this.name = name;
            this.gender = gender;
            this.iconurl = iconurl;
        }
    }

    private static UMShareAPI instance;
    private static final Map<SHARE_MEDIA, Account> ACCOUNTS = new EnumMap<>(SHARE_MEDIA.class);
    private static Outcome nextOutcome = Outcome.COMPLETE;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Test hook: the account that is signed in on {@code platform}. */
    public static synchronized void setAccount(SHARE_MEDIA platform, String uid, String name,
                                               String gender, String iconurl) {
        ACCOUNTS.put(platform, new Account(uid, name, gender, iconurl));
    }

    /** Test hook: make the next getPlatformInfo call complete, cancel or fail (one shot). */
    public static synchronized void setNextOutcome(Outcome outcome) {
        nextOutcome = outcome == null ? Outcome.COMPLETE : outcome;
    }

    /** Test hook: default accounts, next outcome COMPLETE, and UMConfigure / PlatformConfig unconfigured. */
    public static synchronized void reset() {
        ACCOUNTS.clear();
        nextOutcome = Outcome.COMPLETE;
        UMConfigure.reset();
        PlatformConfig.reset();
    }

    private static synchronized Outcome takeOutcome() {
        Outcome o = nextOutcome;
        nextOutcome = Outcome.COMPLETE;
        return o;
    }

    private static synchronized Account accountFor(SHARE_MEDIA platform) {
        Account a = ACCOUNTS.get(platform);
        if (a != null) return a;
        return platform == SHARE_MEDIA.WEIXIN ? new Account("wx_demo_openid", "微信用户", "男", null)
                : new Account("qq_demo_openid", "QQ用户", "男", null);
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null || platform == null) return;
        final int action = UMAuthListener.ACTION_GET_PROFILE;
        final String error;
        if (!UMConfigure.isInit()) {
            error = "SDK未初始化";
        } else if (!PlatformConfig.isConfigured(platform)) {
            error = "平台未配置";
        } else {
            error = null;
        }
        final Outcome outcome = error != null ? Outcome.ERROR : takeOutcome();
        final Account account = accountFor(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                switch (outcome) {
                    case CANCEL:
                        listener.onCancel(platform, action);
                        break;
                    case ERROR:
                        listener.onError(platform, action,
                                new Throwable(error != null ? error : "授权失败"));
                        break;
                    default:
                        Map<String, String> data = new HashMap<>();
                        data.put("uid", account.uid);
                        data.put("name", account.name);
                        data.put("gender", account.gender);
                        data.put("iconurl", account.iconurl);
                        listener.onComplete(platform, action, data);
                        break;
                }
            }
        });
    }

    /** The real SDK gets the platform app's answer here; this stand-in answers by itself. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
