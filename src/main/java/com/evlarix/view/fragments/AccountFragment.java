/*
 * Profile tab that fills a user card from the current login each time the fragment resumes and
 * opens other screens from its rows. ButterKnife binds the view fields in onCreateView and
 * releases them in onDestroyView; four more rows are fetched with findViewById. onViewClicked maps
 * each clicked view id to an activity, while the logout row asks for confirmation, logs out and
 * finishes the host activity. The fragment creates no presenter and reads LoginManager directly.
 */
package com.evlarix.view.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evlarix.R;
import com.evlarix.base.BaseFragment;
import com.evlarix.common.LoginManager;
import com.evlarix.entity.AccountInfo;
import com.evlarix.entity.LoginUser;
import com.evlarix.presenter.IBasePresenter;
import com.evlarix.view.AboutActivity;
import com.evlarix.view.DeviceManagerActivity;
import com.evlarix.view.DeviceUpdateVersionActivity;
import com.evlarix.view.EditAccountInfoActivity;
import com.evlarix.view.ExpertServiceActivity;
import com.evlarix.view.FeedbackActivity;
import com.evlarix.view.FuwutiaokuanActivity;
import com.evlarix.view.SetParamActivity;
import com.evlarix.view.SystemRightsManagementActivity;
import com.evlarix.view.ZhanhaoanquanActivity;
import com.evlarix.widget.ImageView;

public class AccountFragment extends BaseFragment {

    @BindView(R.id.imgUser)
    ImageView imgUser;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.tv_company_name)
    TextView tvCompanyName;
    @BindView(R.id.tv_call_phone)
    TextView tvCallPhone;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.view_device_manager)
    TextView viewDeviceManager;
    @BindView(R.id.view_param)
    TextView viewParam;
    @BindView(R.id.view_zhanjia_service)
    TextView viewZhanjiaService;
    @BindView(R.id.view_about)
    TextView viewAbout;
    @BindView(R.id.but_logout)
    Button butLogout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Returned by ButterKnife.bind; unbind sets the bound view fields back to null, so it must run
     * only once the views are no longer needed.
     */
    Unbinder unbinder;


    TextView viewzhanghaoanquan;
    TextView view_yijianfankui;  //意见反馈
    TextView viewfuwutiaokuan;  //服务条款
    TextView viewSystemRightsManagement; //系统权限管理
    public AccountFragment() {
        // Required empty public constructor
    }


    public static AccountFragment newInstance() {

        return new AccountFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_account, container, false);
        // Must come before the toolbar calls below, because toolbar is a bound field and stays
        // null until binding runs.
        unbinder = ButterKnife.bind(this, v);
        viewfuwutiaokuan =v.findViewById(R.id.view_fuwutiaokuan);
        viewzhanghaoanquan = v.findViewById(R.id.view_zhanghaoanquan) ;

        view_yijianfankui =v.findViewById(R.id.view_yijianfankui);
        viewSystemRightsManagement = v.findViewById(R.id.view_system_rights_management);
        toolbar.inflateMenu(R.menu.myedit_menu);
        // Only menu_edit opens the edit screen. Returning false reports the click as not consumed.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_edit) {
                    Intent intent = new Intent(getContext(), EditAccountInfoActivity.class);
                    AccountFragment.this.startActivity(intent);
                }
                return false;
            }
        });
        return v;
    }

    /**
     * Null because this fragment has no presenter; its data comes straight from LoginManager.
     */
    @Override
    protected IBasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the card matches the login state whenever the fragment comes
        // back into view, including on return from screens opened here.
        setCardInfo();
    }

    private void setCardInfo() {
        // Both are hidden first, so a logged-out user sees neither. Logout is shown again for any
        // logged-in user, and the param row only for the manager role.
        butLogout.setVisibility(View.GONE);
        viewParam.setVisibility(View.GONE);

        if (!LoginManager.isLogined()) {
            return;
        }
        LoginUser loginUser = LoginManager.getLoginUser();
        if (loginUser.getRole() == LoginManager.SYS_ROLE_MANAGER)
            viewParam.setVisibility(View.VISIBLE);


        butLogout.setVisibility(View.VISIBLE);


        imgUser.setImageUrl(loginUser.getProfileImageUrl());
        // Later sources override earlier ones. The user name is shown first, then the nickname if
        // it is non-empty, then the account username if it is non-null, even when that is empty.
        // Example: userName "a", nickName "" and account username "b" shows "b".
        tvNickname.setText(loginUser.getUserName());
        if (!TextUtils.isEmpty(loginUser.getNickName())) {
            tvNickname.setText(loginUser.getNickName());
        }

        AccountInfo accountInfo = loginUser.getAccountInfo();
        // Without AccountInfo, the address, phone and company views keep whatever text they
        // already hold.
        if (accountInfo == null)
            return;


        if(accountInfo.getUsername()!=null){
            tvNickname.setText(accountInfo.getUsername());
        }
        tvAddress.setText(accountInfo.getAddress());
        // The call phone line shows the login user name, not a field of AccountInfo.
        tvCallPhone.setText(loginUser.getUserName());
        tvCompanyName.setText(accountInfo.getCompanyname());


    }


    /**
     * Every branch except logout sets a target class on the shared intent and starts it.
     * view_hardware_update has no field in this class and is reached only through this annotation.
     */
    @OnClick({R.id.view_device_manager, R.id.view_param, R.id.but_logout, R.id.view_hardware_update,
            R.id.view_zhanjia_service, R.id.view_about,R.id.view_fuwutiaokuan, R.id.view_zhanghaoanquan, R.id.view_yijianfankui,R.id.view_system_rights_management})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.view_fuwutiaokuan:  //服务条款
                intent.setClass(getContext(), FuwutiaokuanActivity.class);
                startActivity(intent);
                break;
            case R.id.view_zhanghaoanquan:  //账户安全
                intent.setClass(getContext(), ZhanhaoanquanActivity.class);
                startActivity(intent);
                break;
            case R.id.view_system_rights_management:
                intent.setClass(getContext(), SystemRightsManagementActivity.class);
                startActivity(intent);
                break;
            case R.id.view_yijianfankui:    //意见反馈
                intent.setClass(getContext(), FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.view_device_manager:
                intent.setClass(getContext(), DeviceManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.view_param:
                intent.setClass(getContext(), SetParamActivity.class);
                startActivity(intent);
                break;
            case R.id.view_hardware_update:
                intent.setClass(getContext(), DeviceUpdateVersionActivity.class);
                startActivity(intent);
                break;
            case R.id.view_zhanjia_service:
                intent.setClass(getContext(), ExpertServiceActivity.class);
                startActivity(intent);
                break;
            case R.id.view_about:
                intent.setClass(getContext(), AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.but_logout:
                // Cancel does nothing. Confirming logs out and finishes the host activity rather
                // than only this fragment.
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.str_logout_msg)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.but_logout, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                LoginManager.logOut(false);
                                getActivity().finish();
                            }
                        }).show();
                break;
        }
    }
}
