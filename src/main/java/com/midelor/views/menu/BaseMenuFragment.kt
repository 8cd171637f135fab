/*
 * Gives menu screens push and pop helpers that forward to the host MideLorActivity, and both calls
 * do nothing while the fragment has no activity.
 */
package com.midelor.views.menu

import androidx.fragment.app.Fragment

import com.midelor.MideLorActivity

open class BaseMenuFragment : Fragment() {

    protected fun pushMenuFragment(fragment: Fragment) {
        (activity as MideLorActivity?)?.pushMenuFragment(fragment)
    }

    protected fun popMenuFragment() {
        (activity as MideLorActivity?)?.popMenuFragment()
    }

}
