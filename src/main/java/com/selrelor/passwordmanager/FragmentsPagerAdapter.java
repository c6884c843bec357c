/*
 * Supplies ViewPager2 with a fixed list of fragments passed in by the caller. createFragment hands
 * back the stored instance at that position instead of building a new one, and getItemCount and
 * getCount both report the list's size. The list is kept by reference, not copied.
 */
package com.selrelor.passwordmanager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public final class FragmentsPagerAdapter extends FragmentStateAdapter {
    private final List<Fragment> fragments;
    final Context context;

    FragmentsPagerAdapter(FragmentManager fm, List<Fragment> listFragments, Context context, Lifecycle lifecycle) {
        super(fm, lifecycle);
        this.fragments = listFragments;
        this.context = context;
    }

    final Fragment getFragmentAt(int position) {
        return fragments.get(position);
    }

    public final int getCount() {
        return fragments.size();
    }

    @Override
    public final Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public final int getItemCount() {
        return fragments.size();
    }
}
