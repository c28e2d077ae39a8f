/*
 * Requests one page of expert service entries by POST, passing page and pageSize as parameters.
 */
package com.evlarix.model;

import com.google.gson.reflect.TypeToken;
import com.evlarix.base.BaseResult;
import com.evlarix.contract.ExpertServiceContract;
import com.evlarix.entity.ExpertServiceItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpertServiceModel extends BaseModel implements ExpertServiceContract.IExpertServiceModel {

    @Override
    public void getExpertServices(int page, int pageSize, IModelResultListener<BaseResult<List<ExpertServiceItem>>> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("pageSize", pageSize);
        // The anonymous TypeToken subclass keeps the generic type
        // BaseResult<List<ExpertServiceItem>> at runtime, which a plain class literal would erase.
        sendPost("queryExpert.htm", params, null, listener, new TypeToken<BaseResult<List<ExpertServiceItem>>>() {
        }.getType());
    }
}
