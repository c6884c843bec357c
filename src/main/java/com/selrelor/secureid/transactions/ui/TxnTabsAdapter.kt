/*
 * Gives ViewPager2 one TxnListFragment per filter, passing the tab position as the filter index.
 * The filter list only sets the page count; each fragment looks up its own filter from the shared
 * view model.
 */
package com.selrelor.secureid.transactions.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * A null activity throws NullPointerException here.
 */
class TxnTabsAdapter(activity: FragmentActivity?, private val tabDetails: List<TxnFilter>) :
    FragmentStateAdapter(activity!!) {

    fun getItem(position: Int): Fragment {
        return TxnListFragment.newInstance(position)
    }

    fun getCount(): Int {
        return tabDetails.size
    }

    override fun createFragment(position: Int): Fragment {
        return getItem(position)
    }

    override fun getItemCount(): Int {
        return getCount()
    }

    companion object {
        private val TAG = TxnTabsAdapter::class.java.simpleName
    }
}
