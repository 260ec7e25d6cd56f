/*
 * Supplies a pager with fragments held in a plain list, where each page index matches the order of
 * addFragment calls.
 */
package Adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

open class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {

    override fun getItem(position: Int): Fragment {
    return mFragmentList[position]
    }

    override fun getCount(): Int {
    return  mFragmentList.size
    }

    private val mFragmentList:ArrayList<Fragment> = ArrayList()

    /**
     * The adapter isn't notified here, so pages should be added before the pager shows them.
     */
    fun addFragment(fragment: Fragment){
        mFragmentList.add(fragment)
    }

}
