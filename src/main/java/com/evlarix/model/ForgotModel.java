package com.evlarix.model;

import com.evlarix.base.BaseResult;
import com.evlarix.contract.ForgotPwdContract;

import java.util.HashMap;
import java.util.Map;

/**
 * Password reset with an SMS verification code (the code is sent as for registration).
 */
public class ForgotModel extends RegisterModel implements ForgotPwdContract.IForgotModel {

    /**
     * The values arrive in the interface's order (phone, code, new password), whatever
     * ForgotPresenter's parameter names say.
     */
    @Override
    public void updateForgotPassword(String telephone, String verificationCode, String password, IModelResultListener<BaseResult> resultListener) {
        Map<String, String> headers = new HashMap<>();
        headers.put("phone", telephone);
        headers.put("code", verificationCode);
        headers.put("Password", password);
        sendGet("forgotPassword.htm", null, headers, resultListener, BaseResult.class);
    }
}
