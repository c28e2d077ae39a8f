/*
 * ButterKnife-style view binding for AccountFragment, located by ButterKnife.bind through the
 * _ViewBinding name suffix. The constructor finds each required view in the inflated layout,
 * assigns typed fields on the fragment, and attaches debouncing click listeners that all forward
 * to onViewClicked. Every clickable view is also kept in a private field so unbind can detach its
 * listener. unbind nulls the fragment's view fields, the listeners and the target, after which a
 * second call throws. Because the fragment binds in onCreateView and unbinds in onDestroyView, its
 * view fields are non-null only between those two calls.
 */
package com.evlarix.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evlarix.R;
import com.evlarix.widget.ImageView;

public class AccountFragment_ViewBinding<T extends AccountFragment> implements Unbinder {
    /**
     * The bound fragment; set to null by unbind, which also marks this binding as already cleared.
     */
    protected T target;

    /**
     * One reference per clickable view. Some of these views, such as hardware update, have no
     * field on the fragment, so unbind could not reach their listeners any other way.
     */
    private View paramClickView,deviceManagerClickView,zhanjiaServiceClickView,aboutClickView,
            logoutClickView,hardwareUpdateClickView , fuwutiaokuanClickView,zhanghaoanquanClickView,
            yijianfankuiClickView,systemRightsManagementClickView;


    @UiThread
    public AccountFragment_ViewBinding(final T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type; the
        // quoted description names the field in that error.
        target.tvCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'tvCompanyName'", TextView.class);
        target.tvCallPhone = Utils.findRequiredViewAsType(source, R.id.tv_call_phone, "field 'tvCallPhone'", TextView.class);
        target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
        View view;
        // The same view object becomes both the typed field and the click source, so the field and
        // the listener refer to one view.
        view = Utils.findRequiredView(source, R.id.view_device_manager, "field 'viewDeviceManager' and method 'onViewClicked'");
        target.viewDeviceManager = Utils.castView(view, R.id.view_device_manager, "field 'viewDeviceManager'", TextView.class);
        deviceManagerClickView = view;
        // ButterKnife's debouncing listener drops further clicks until the main thread re-enables
        // it, so a quick double tap starts one screen, not two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });



        view = Utils.findRequiredView(source, R.id.view_param, "field 'viewParam' and method 'onViewClicked'");
        target.viewParam = Utils.castView(view, R.id.view_param, "field 'viewParam'", TextView.class);
        paramClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });


        view = Utils.findRequiredView(source, R.id.view_zhanjia_service, "field 'viewZhanjiaService' and method 'onViewClicked'");
        target.viewZhanjiaService = Utils.castView(view, R.id.view_zhanjia_service, "field 'viewZhanjiaService'", TextView.class);
        zhanjiaServiceClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });


        view = Utils.findRequiredView(source, R.id.view_about, "field 'viewAbout' and method 'onViewClicked'");
        target.viewAbout = Utils.castView(view, R.id.view_about, "field 'viewAbout'", TextView.class);
        aboutClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });


        view = Utils.findRequiredView(source, R.id.but_logout, "field 'butLogout' and method 'onViewClicked'");
        target.butLogout = Utils.castView(view, R.id.but_logout, "field 'butLogout'", Button.class);
        logoutClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        // Plain field bindings with no click handler.
        target.imgUser = Utils.findRequiredViewAsType(source, R.id.imgUser, "field 'imgUser'", ImageView.class);
        target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);

        // From here on, the views get only a listener and no fragment field; the fragment fetches
        // four of them itself with findViewById.
        view = Utils.findRequiredView(source, R.id.view_hardware_update, "method 'onViewClicked'");
        hardwareUpdateClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.view_fuwutiaokuan, "method 'onViewClicked'");
        fuwutiaokuanClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.view_zhanghaoanquan, "method 'onViewClicked'");
        zhanghaoanquanClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.view_yijianfankui, "method 'onViewClicked'");
        yijianfankuiClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.view_system_rights_management, "method 'onViewClicked'");
        systemRightsManagementClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });




    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind, since every field below would already be null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling the fields lets the destroyed view hierarchy be collected while the fragment
        // instance lives on.
        target.tvCompanyName = null;
        target.tvCallPhone = null;
        target.tvAddress = null;
        target.viewDeviceManager = null;
        target.viewParam = null;
        target.viewZhanjiaService = null;
        target.viewAbout = null;
        target.butLogout = null;
        target.imgUser = null;
        target.tvNickname = null;
        target.toolbar = null;

        // Each anonymous listener captures target, so clearing it keeps a view that outlives the
        // fragment from holding the fragment.
        deviceManagerClickView.setOnClickListener(null);
        deviceManagerClickView = null;

        paramClickView.setOnClickListener(null);
        paramClickView = null;

        zhanjiaServiceClickView.setOnClickListener(null);
        zhanjiaServiceClickView = null;

        aboutClickView.setOnClickListener(null);
        aboutClickView = null;

        logoutClickView.setOnClickListener(null);
        logoutClickView = null;

        hardwareUpdateClickView.setOnClickListener(null);
        hardwareUpdateClickView = null;

        fuwutiaokuanClickView.setOnClickListener(null);
        fuwutiaokuanClickView = null;

        zhanghaoanquanClickView.setOnClickListener(null);
        zhanghaoanquanClickView = null;

        yijianfankuiClickView.setOnClickListener(null);
        yijianfankuiClickView = null;

        systemRightsManagementClickView.setOnClickListener(null);
        systemRightsManagementClickView = null;

        // Cleared last, so the guard at the top catches any repeated call.
        this.target = null;



    }
}
