package com.evlarix.model;

import com.evlarix.base.BaseResult;
import com.evlarix.contract.BindPhoneContract;

import java.util.HashMap;
import java.util.Map;

/**
 * Registration, SMS codes and binding a phone to a third-party account (also serves as the
 * bind-phone model).
 */
public class RegisterModel extends BaseModel implements BindPhoneContract.IBindPhoneModel {

    @Override
    public void register(String phone, String verificationCode, String password, IModelResultListener<BaseResult> resultListener) {
        sendWithCode("register.htm", phone, verificationCode, "Password", password, resultListener);
    }

    /**
     * type is the dialing code without "+", e.g. "86".
     */
    @Override
    public void sendVerificationCode(String phone, String type, IModelResultListener<BaseResult> resultListener) {
        Map<String, String> headers = new HashMap<>();
        headers.put("phone", phone);
        headers.put("type", type);
        sendGet("sendCode.htm", null, headers, resultListener, BaseResult.class);
    }

    /**
     * The third-party uid (BindPhoneActivity passes it) is sent as header "uid".
     */
    @Override
    public void bindPhone(String telephone, String verificationCode, String uid, IModelResultListener<BaseResult> resultListener) {
        sendWithCode("bindPhone.htm", telephone, verificationCode, "uid", uid, resultListener);
    }

    /**
     * Sends the phone, its SMS code and one more header (name: value) as GET headers.
     */
    protected void sendWithCode(String methodName, String phone, String verificationCode, String name, String value, IModelResultListener<BaseResult> resultListener) {
        Map<String, String> headers = new HashMap<>();
        headers.put("phone", phone);
        headers.put("code", verificationCode);
        headers.put(name, value);
        sendGet(methodName, null, headers, resultListener, BaseResult.class);
    }
}
