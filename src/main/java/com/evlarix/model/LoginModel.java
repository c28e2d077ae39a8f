/*
 * Logs a user in by GET, either with phone and password or with a third-party uid, nickname and
 * platform type, all sent as headers. Both paths expect the account details wrapped in a
 * BaseResult.
 */
package com.evlarix.model;

import com.google.gson.reflect.TypeToken;
import com.evlarix.base.BaseResult;
import com.evlarix.contract.LoginContract;
import com.evlarix.entity.AccountInfo;
import com.evlarix.network.DataResultCall;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class LoginModel extends BaseModel implements LoginContract.ILoginModel {
    @Override
    public void login(String phone, String password, IModelResultListener<BaseResult<AccountInfo>> listener) {
        Map<String, String> headers = new HashMap<>();
        headers.put("phone", phone);
        // Neither phone nor password is URL-encoded, unlike the nickname in thirdLogin.
        headers.put("Password", password);
        // The TypeToken keeps the AccountInfo type argument at runtime, so the reply can be read
        // as BaseResult<AccountInfo>.
        sendGet("applogin.htm", null, headers, listener, new TypeToken<BaseResult<AccountInfo>>() {
        }.getType());
    }

    @Override
    public void thirdLogin(String uid, String nickName, String platformType, IModelResultListener<BaseResult<AccountInfo>> listener) {
        String name;
        try {
            // The nickname may hold non-ASCII text, so it is URL-encoded as UTF-8; uid and platformType
            // are sent as given.
            name = URLEncoder.encode(nickName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On encoding failure, the listener gets DataResultCall.ERROR and no request goes out.
            listener.onError(DataResultCall.ERROR);
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("uid", uid);
        headers.put("name", name);
        headers.put("ushare", platformType);
        sendGet("auths.htm", null, headers, listener, new TypeToken<BaseResult<AccountInfo>>() {
        }.getType());
    }
}
