/*
 * Sends account requests to the server through BaseModel's GET path, carrying every field as an
 * HTTP header rather than a parameter. saveAccount sends the user name, company name and address
 * for an account id; deleteAccount sends a phone number.
 */
package com.evlarix.model;

import com.evlarix.base.BaseResult;
import com.evlarix.contract.AccountContract;
import com.evlarix.network.DataResultCall;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AccountModel extends BaseModel implements AccountContract.IAccountModel {

    /**
     * Names are URL-encoded as UTF-8 so non-ASCII text fits in header values; the account id goes
     * unencoded as "id".
     */
    @Override
    public void saveAccount(String accountId, String userName, String companyName, String companyAddress, IModelResultListener<BaseResult> listener) {
        Map<String, String> headers = new HashMap<>();
        headers.put("id", accountId);
        try {
            headers.put("username", URLEncoder.encode(userName, "UTF-8"));
            headers.put("companyname", URLEncoder.encode(companyName, "UTF-8"));
            headers.put("address", URLEncoder.encode(companyAddress, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If encoding fails, the listener gets DataResultCall.ERROR and no request is sent.
            listener.onError(DataResultCall.ERROR);
            return;
        }
        // Params are null, so the server sees only the headers, and the reply is read as a plain
        // BaseResult.
        sendGet("updateUser.htm", null, headers, listener, BaseResult.class);
    }

    @Override
    public void deleteAccount(String phone, IModelResultListener<BaseResult> listener) {
        Map<String, String> headers = new HashMap<>();
        // The phone goes out as given, without URL encoding.
        headers.put("phone", phone);
        sendGet("currentUser.htm", null, headers, listener, BaseResult.class);
    }
}
