package com.evlarix.model;

import com.evlarix.base.BaseResult;
import com.evlarix.contract.ForgotPwdContract;

/**
 * Password reset with an SMS verification code (the code is sent as for registration).
 */
public class ForgotModel extends RegisterModel implements ForgotPwdContract.IForgotModel {

    /**
     * The values arrive in the interface's order (phone, code, new password).
     */
    @Override
    public void updateForgotPassword(String telephone, String verificationCode, String password, IModelResultListener<BaseResult> resultListener) {
        sendWithCode("forgotPassword.htm", telephone, verificationCode, "Password", password, resultListener);
    }
}
