/*
 * Form for adding a measure entry. The four text fields are checked for emptiness in order, and
 * their raw strings go to the presenter's newMeasuerInfo. The addMeasuerSucceed callback then
 * opens the measure screen for the created item and resets the form. Views are bound in
 * onCreateView and released in onDestroyView.
 */
package com.evlarix.view.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evlarix.R;
import com.evlarix.base.BaseFragment;
import com.evlarix.contract.MeasuerContract;
import com.evlarix.entity.MeasureItemInfo;
import com.evlarix.presenter.MeasuerAddPresenter;
import com.evlarix.view.MeasureActivity;

public class MeasureAddFragment extends BaseFragment<MeasuerContract.IMeasuerAddPresenter> implements MeasuerContract.IMeasuerAddView {


    /**
     * Set in onCreateView and used in onDestroyView to null the bound views and detach the button
     * listener.
     */
    Unbinder unbinder;

    @BindView(R.id.edit_measure_name)
    AppCompatEditText editMeasureName;
    @BindView(R.id.edit_measure_add_number)
    AppCompatEditText editMeasureAddNumber;
    @BindView(R.id.edit_measure_dj)
    AppCompatEditText editMeasureDJ;
    @BindView(R.id.edit_measure_address)
    AppCompatEditText editMeasureAddress;
    @BindView(R.id.button_measure_add)
    Button buttonMeasureAdd;

    public MeasureAddFragment() {
        // Required empty public constructor
    }


    public static MeasureAddFragment newInstance() {

        return new MeasureAddFragment();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected MeasuerContract.IMeasuerAddPresenter createPresenter() {
        return new MeasuerAddPresenter(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_measure_add, container, false);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Only the add button is bound, so the switch has a single case.
     */
    @OnClick(R.id.button_measure_add)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_measure_add:
                addMeasureInfo();
                break;
        }
    }


    private void addMeasureInfo() {
        // The values are passed on as unparsed strings; whitespace-only text passes
        // TextUtils.isEmpty, and the number fields are not checked for being numeric here.
        String name = editMeasureName.getText().toString();
        String saddNum = editMeasureAddNumber.getText().toString();
        String sdj = editMeasureDJ.getText().toString();
        String saddress = editMeasureAddress.getText().toString();
        // Validation stops at the first empty field with one toast. Example: name "A" and an empty
        // add number shows hit_measure_add_number, and the presenter is not called.
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.hit_measure_name);
            return;
        }
        if (TextUtils.isEmpty(saddNum)) {
            showToast(R.string.hit_measure_add_number);
            return;
        }
        if (TextUtils.isEmpty(sdj)) {
            showToast(R.string.hit_measure_dianju);
            return;
        }
        if (TextUtils.isEmpty(saddress)) {
            showToast(R.string.hit_measure_address);
            return;
        }

        getPresenter().newMeasuerInfo(name, saddNum, sdj, saddress);

    }


    @Override
    public void addMeasuerSucceed(MeasureItemInfo measureItemInfo) {

        // A null item skips navigation but still resets the form. Otherwise the item's id goes to
        // MeasureActivity as the MEASURE_ID extra.
        if(measureItemInfo!=null){
            Intent intent = new Intent(this.getContext(),MeasureActivity.class);
            intent.putExtra("MEASURE_ID",measureItemInfo.getId());
            startActivity(intent);
        }
        // Reset leaves name and address empty and puts "1" back into the add number and DJ fields.
        editMeasureName.setText("");
        editMeasureAddNumber.setText("1");
        editMeasureDJ.setText("1");
        editMeasureAddress.setText("");
    }
}
