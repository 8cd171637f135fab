/*
 * Shows the tips from TipsAdapter as pages in a view pager with a page indicator, plus a close
 * button that pops this screen.
 */
package com.midelor.views.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.midelor.databinding.FragmentMenuHowtoBinding
import com.midelor.views.menu.tips.TipsAdapter

class MenuHowToFragment : BaseMenuFragment() {

    lateinit var binding: FragmentMenuHowtoBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentMenuHowtoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.buttonClose.setOnClickListener { popMenuFragment() }

        binding.viewPager.adapter = TipsAdapter()
        // Keeps up to three pages on each side of the current one alive, so swiping between nearby
        // tips does not rebuild them.
        binding.viewPager.offscreenPageLimit = 3
        // The adapter is set first, so the indicator is attached to a pager that already has its
        // pages.
        binding.viewPagerIndicator.setViewPager(binding.viewPager)

    }

}
