/*
 * Hosts a two-tab screen whose title tabs drive a ViewPager holding a page for adding a
 * measurement and a page listing saved measurements. The list page reports when it enters or
 * leaves edit mode through a listener held here, and that listener shows or hides the bar's cancel
 * button. A click on that button calls back into the list page to leave edit mode. After the tabs
 * exist, their widths and margins are changed through reflection on the TabLayout.
 */
package com.evlarix.view.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evlarix.R;
import com.evlarix.adapter.FragmentPagerAdapter;
import com.evlarix.base.BaseFragment;
import com.evlarix.presenter.IBasePresenter;

import java.lang.reflect.Field;

public class MeasureLineFragment extends BaseFragment {

    @BindView(R.id.tabLayout_measure_title)
    TabLayout tabLayoutMeasureTitle;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.tv_bar_cancel)
    TextView tvBarCancel;

    Unbinder unbinder;

    MeasureListFragment measureListFragment;
    FragmentPagerAdapter fragmentPagerAdapter;

    public MeasureLineFragment() {
        // Required empty public constructor
    }

    public static MeasureLineFragment newInstance() {
        return new MeasureLineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The status bar text style is set before the view is inflated.
        this.setStatusBarLightTextColor(true);

        View view = inflater.inflate(R.layout.fragment_measure_line, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Linking the tabs before the adapter is set lets the tabs be built from the adapter's
        // titles once it arrives.
        tabLayoutMeasureTitle.setupWithViewPager(viewPager);
        // The cancel button starts hidden and appears only while the list page is in edit mode.
        tvBarCancel.setVisibility(View.GONE);

        // The order of the titles must match getItem: index 0 is the add page and index 1 is the
        // list page.
        String[] titles = new String[2];
        titles[0] = getString(R.string.measure_tab_new);
        titles[1] = getString(R.string.measure_tab_info);

        fragmentPagerAdapter = new FragmentPagerAdapter(getFragmentManager(), titles) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragmentItem;
                if (position == 0) {
                    fragmentItem = MeasureAddFragment.newInstance();
                } else {
                    // The new list page is kept in a field so the cancel button can reach it, and
                    // it gets the listener so edit-mode changes reach the bar.
                    measureListFragment = MeasureListFragment.newInstance();
                    measureListFragment.setOnEditStatusChangedListener(onEditStatusChangedListener);
                    fragmentItem = measureListFragment;
                }
                return fragmentItem;
            }

            // A page the fragment manager brought back (a turn of the screen, a process restore)
            // is reused without getItem, so the list page's field and listener are set here too.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                if (item instanceof MeasureListFragment) {
                    measureListFragment = (MeasureListFragment) item;
                    measureListFragment.setOnEditStatusChangedListener(onEditStatusChangedListener);
                }
                return item;
            }
        };
        viewPager.setAdapter(fragmentPagerAdapter);

        // Posting runs the reflection after this method returns, once the tabs built from the
        // adapter have been added to the strip.
        tabLayoutMeasureTitle.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(MeasureLineFragment.this.tabLayoutMeasureTitle, 60, 60);
            }
        });


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Reads the TabLayout's private field "mTabStrip" by reflection as the LinearLayout that holds
     * the tab views. It then gives every tab an equal weighted width with the given side margins.
     * This depends on the runtime class declaring a field of that name.
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // The dip values are converted to pixels with the system display metrics and truncated.
        // For example, 60 dip at density 2.0 gives 120 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 splits the strip's space left after margins evenly. For
            // example, two tabs in a 720 px strip with 120 px on each side leave 240 px, so each
            // tab gets 120 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    @OnClick(R.id.tv_bar_cancel)
    public void onViewClicked() {
        // The field stays null until the pager has created or restored the list page.
        if (measureListFragment != null) {
            measureListFragment.cancelEdit();
        }
    }

    MeasureListFragment.OnEditStatusChangedListener onEditStatusChangedListener = new MeasureListFragment.OnEditStatusChangedListener() {
        @Override
        public void onEditChanged(boolean editing) {
            tvBarCancel.setVisibility(editing ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * This screen creates no presenter.
     */
    @Override
    protected IBasePresenter createPresenter() {
        return null;
    }
}
