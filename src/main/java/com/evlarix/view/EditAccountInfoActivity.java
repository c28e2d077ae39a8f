/*
 * Lets the logged-in user edit a nickname, a company name and an address, and save them through an
 * AccountPresenter. The form is pre-filled from the logged-in user's account info. The save button
 * checks that all three fields are non-empty and then passes them to the presenter. The presenter
 * calls back saveSucceed, which closes the screen.
 */
package com.evlarix.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evlarix.R;
import com.evlarix.base.BaseActivity;
import com.evlarix.common.LoginManager;
import com.evlarix.contract.AccountContract;
import com.evlarix.entity.AccountInfo;
import com.evlarix.presenter.AccountPresenter;

public class EditAccountInfoActivity extends BaseActivity<AccountContract.IAccountPresenter> implements AccountContract.IAccountView {

    @BindView(R.id.et_nickname)
    EditText etNickname;
    @BindView(R.id.et_companyname)
    EditText etCompanyname;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.but_save)
    Button butSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_account_info);
        ButterKnife.bind(this);
        init();
    }
    private void init(){

        //初始化界面数据
        AccountInfo accountInfo = LoginManager.getLoginUser().getAccountInfo();
        if (accountInfo ==null){
            return;

        }
        etNickname.setText(accountInfo.getUsername());
        etAddress.setText(accountInfo.getAddress());
        etCompanyname.setText(accountInfo.getCompanyname());
    }
    /**
     * Passes this activity as the view, so the presenter can call saveSucceed and deleteSucceed.
     */
    @Override
    protected AccountContract.IAccountPresenter createPresenter() {
        return new AccountPresenter(this);
    }

    @OnClick(R.id.but_save)
    public void onViewClicked() {
        //检查数据输入是否正确

        String nickname = etNickname.getText().toString();
        // The fields are checked in order: nickname, company name, address. Only the first empty
        // one is reported.
        String companyname = etCompanyname.getText().toString();
        String address = etAddress.getText().toString();
        if (TextUtils.isEmpty(nickname)){
            // The field's hint text is the toast message, so the hint must be set in the layout.
            showToast(etNickname.getHint().toString());
            return;
        }
        if (TextUtils.isEmpty(companyname)){
            showToast(etCompanyname.getHint().toString());
            return;
        }
        if (TextUtils.isEmpty(address)){
            showToast(etAddress.getHint().toString());
            return;
        }
        // Reached only when all three values are non-empty; they are passed unchanged, without
        // trimming.
        getPresenter().saveAccount(nickname,companyname,address);



    }

    @Override
    public void saveSucceed() {
        /*保存成功*/
        finish();
    }

    @Override
    public void deleteSucceed() {

    }
}
