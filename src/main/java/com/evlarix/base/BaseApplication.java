package com.evlarix.base;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.evlarix.common.LoginManager;
import com.orm.SugarContext;

/**
 * Application named in the manifest; sets up the login store, Sugar ORM and utilcode.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LoginManager.initApplicationContext(this);
        SugarContext.init(this);
        Utils.init(this);
    }
}
