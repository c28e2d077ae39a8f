/*
 * Stores and reads measurement records in the local Sugar ORM database, scoped to the logged-in
 * user's name. Unlike the other models it sends no network request, and getMeasuersList calls its
 * listener directly on the calling thread. Each method catches exceptions and reports them as
 * null, false or error code 5000.
 */
package com.evlarix.model;

import com.evlarix.base.BaseResult;
import com.evlarix.common.LoginManager;
import com.evlarix.contract.MeasuerContract;
import com.evlarix.entity.LoginUser;
import com.evlarix.entity.MeasureItemInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MeasuerModel extends BaseModel implements MeasuerContract.IMeasuerModel {

    @Override
    public MeasureItemInfo newMeasuerInfo(String name, String addValue, String distance, String address) {
        LoginUser loginUser = LoginManager.getLoginUser();
        // Without a logged-in user nothing is saved, and the caller gets null.
        if (loginUser == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        MeasureItemInfo item = new MeasureItemInfo();
        item.setName(name);
        item.setAddress(address);
        item.setDistance(distance);
        item.setAddValue(addValue);
        item.setCreateDate(format.format(new Date()));
        item.setCreateBy(loginUser.getUserName());
        try {
            // Sugar ORM's save() returns the new row id, so a value above 0 means the insert
            // worked; otherwise, or on an exception, null is returned.
            if (item.save() > 0) {
                return item;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public MeasureItemInfo findMeasuerByName(String name, String createBy) {
        try {
            // create_by is Sugar ORM's column name for createBy; if several rows match, the first
            // one returned is used.
            List<MeasureItemInfo> items = MeasureItemInfo.find(MeasureItemInfo.class, "name=? and create_by=?", name, createBy);
            if (items != null && items.size() > 0) {
                return items.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    @Override
    public MeasureItemInfo findMeasuerById(long id) {
        try {
            // Returns null both when no row has this id and when the lookup throws.
            return MeasureItemInfo.findById(MeasureItemInfo.class, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean delete(long id) {
        try {
            MeasureItemInfo info = MeasureItemInfo.findById(MeasureItemInfo.class, id);
            if (info != null) {
                // A missing row gives false, and so does an exception.
                return info.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    @Override
    public void getMeasuersList(int page, int pageSize, IModelResultListener<BaseResult<List<MeasureItemInfo>>> listener) {
        if (listener == null) {
            return;
        }
        LoginUser loginUser = LoginManager.getLoginUser();
        if (loginUser == null) {
            // Code 401 tells the listener there is no logged-in user.
            listener.onError(401);
            return;
        }
        try {
            // The limit text is offset,count with 1-based pages: page 3 and pageSize 10 give "
            // 20,10", which selects rows 21 to 30 in descending id order.
            List<MeasureItemInfo> datas = MeasureItemInfo.find(MeasureItemInfo.class, "create_by=?", new String[]{loginUser.getUserName()}, null, " id desc", String.format(" %d,%d", (page - 1) * pageSize, pageSize));
            // The total counts all of the user's rows, not just this page.
            long total = MeasureItemInfo.count(MeasureItemInfo.class, "create_by=?", new String[]{loginUser.getUserName()});
            BaseResult<List<MeasureItemInfo>> result = new BaseResult<>();
            result.setData(datas);
            result.setTotal(total);
            listener.onSuccess(result);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(5000);
        }
    }
}
