/*
 * Account safety screen whose one action closes the user's account. A tap on the delete text opens
 * a confirmation dialog, and OK passes the logged-in user name to the presenter's deleteAccount.
 * On success, deleteSucceed removes that user's local data directory, sets a stored flag to false,
 * logs out and closes the screen. The phone field carries the user name from the click to the
 * success callback, so deleteSucceed depends on a click having set it first.
 */
package com.evlarix.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.evlarix.R;
import com.evlarix.base.BaseActivity;
import com.evlarix.common.Common;
import com.evlarix.common.LoginManager;
import com.evlarix.contract.AccountContract;
import com.evlarix.entity.LoginUser;
import com.evlarix.presenter.AccountPresenter;

import java.io.File;

public class ZhanhaoanquanActivity extends BaseActivity<AccountContract.IAccountPresenter> implements AccountContract.IAccountView
{
    String phone;
    TextView textDaleteaccount;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setStatusBarLightTextColor(true);
        setContentView(R.layout.activity_zhanhaoanquan);
        textDaleteaccount = findViewById(R.id.text_deleteaccount);
        textDaleteaccount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                LoginUser loginUser = LoginManager.getLoginUser();
                // Kept in a field rather than a local because deleteSucceed later builds the data
                // directory path from it.
                phone = loginUser.getUserName();
                new AlertDialog.Builder(ZhanhaoanquanActivity.this.getViewContext()).setTitle(R.string.close_account).setMessage(R.string.close_accounttips).setPositiveButton(getString(R.string.str_button_ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        getPresenter().deleteAccount(phone);

                    }
                }).setNegativeButton(R.string.cancel,null).show();

            }
        });

    }

    @Override
    protected AccountContract.IAccountPresenter createPresenter()
    {
        return new AccountPresenter(this);
    }

    @Override
    public void saveSucceed()
    {

    }

    @Override
    public void deleteSucceed()
    {
        // The path is the data directory plus the user name; for a user name u1 the removed path
        // is DAT_DIRECTORY/u1.
        String deletePath = Common.DAT_DIRECTORY+"/"+phone;
        File pathFile = new File(deletePath);
        deleteDir(pathFile);
        SPUtils.getInstance().put("yhxyOk",false);
        LoginManager.logOut(false);
        finish();
    }
    /**
     * 删除指定文件或文件夹及其下所有文件。
     * @param dir 文件夹路径
     * @return 是否全部删除成功
     */
    private static boolean deleteDir(File dir) {
        // Deletes depth-first, children before their directory, because File.delete fails on a
        // non-empty directory. It stops at the first child that cannot be removed and returns
        // false, leaving the remaining entries in place. A path that does not exist also yields
        // false from delete.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
