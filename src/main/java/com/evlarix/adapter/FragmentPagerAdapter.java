/*
 * Pager adapter whose page count and titles come from the given string array, and which keeps each
 * page's fragment alive. instantiateItem reuses a fragment found by a tag built from the container
 * id and item id, or adds a new one from getItem. destroyItem only hides it, so fragments stay in
 * the manager once created.
 */
package com.evlarix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private FragmentManager mFragmentManager;
    private String[] titleList;

    public FragmentPagerAdapter(FragmentManager fragmentManager, String[] list) {
        super(fragmentManager);
        titleList=list;
        mFragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {
        return titleList.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final long itemId = getItemId(position);

        // Do we already have this fragment?
        String name = makeFragmentName(container.getId(), itemId);
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (fragment != null) {
            // A hidden page is shown again rather than recreated, so its state survives.
            ft.show(fragment);
        } else {
            fragment = getItem(position);
            ft.add(container.getId(), fragment, makeFragmentName(container.getId(), itemId));
        }

        ft.commit();
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // Hides instead of removing, so the fragment and its views stay in the manager for the
        // next instantiateItem.
        ft.hide((Fragment) object);
        ft.commit();
    }

    private static String makeFragmentName(int viewId, long id) {
        return "switcher:" + viewId + ":" + id;
    }
}
