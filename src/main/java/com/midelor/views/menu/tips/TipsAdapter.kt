/*
 * Supplies a ViewPager with one TipView per layout in a fixed list. Each page's view serves as its
 * own key, so isViewFromObject compares by equality and destroyItem removes that same view.
 */
package com.midelor.views.menu.tips

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.midelor.R

class TipsAdapter(
) : PagerAdapter() {

    private val tipLayout = listOf(R.layout.view_tip0, R.layout.view_tip1,
        R.layout.view_tip3, R.layout.view_tip4, R.layout.view_tip6, R.layout.view_tip7)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        // Position indexes tipLayout directly, so the pager must keep it below getCount.
        val view = TipView(container.context, tipLayout[position])
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount() = tipLayout.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

}
