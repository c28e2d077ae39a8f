/*
 * View binding for MeasureAddFragment that assigns its four edit fields and the add button from
 * the inflated layout, forwards debounced button clicks to onViewClicked, and undoes all of it in
 * unbind. The button view is kept separately so its listener can be removed, and target doubles as
 * the bound or cleared marker.
 */
package com.evlarix.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evlarix.R;

public class MeasureAddFragment_ViewBinding<T extends MeasureAddFragment> implements Unbinder {
    protected T target;

    private View buttonMeasureAddClickView;

    @UiThread
    public MeasureAddFragment_ViewBinding(final T target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing from the layout or has another view type.
        target.editMeasureName = Utils.findRequiredViewAsType(source, R.id.edit_measure_name, "field 'editMeasureName'", AppCompatEditText.class);
        target.editMeasureAddNumber = Utils.findRequiredViewAsType(source, R.id.edit_measure_add_number, "field 'editMeasureAddNumber'", AppCompatEditText.class);
        target.editMeasureDJ = Utils.findRequiredViewAsType(source, R.id.edit_measure_dj, "field 'editMeasureDJ'", AppCompatEditText.class);
        target.editMeasureAddress = Utils.findRequiredViewAsType(source, R.id.edit_measure_address, "field 'editMeasureAddress'", AppCompatEditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.button_measure_add, "field 'buttonMeasureAdd' and method 'onViewClicked'");
        target.buttonMeasureAdd = Utils.castView(view, R.id.button_measure_add, "field 'buttonMeasureAdd'", Button.class);
        buttonMeasureAddClickView = view;
        // Debounced, so a fast double tap submits the form once rather than twice.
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
        // A second unbind throws instead of failing later on null fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.editMeasureName = null;
        target.editMeasureAddNumber = null;
        target.editMeasureDJ = null;
        target.editMeasureAddress = null;
        target.buttonMeasureAdd = null;

        // Removing the listener drops its captured reference to the fragment, and the target is
        // cleared last so the guard above still catches repeat calls.
        buttonMeasureAddClickView.setOnClickListener(null);
        buttonMeasureAddClickView = null;

        this.target = null;
    }
}
