/*
 * Shows a connect screen whose buttons open Facebook, Instagram or an email composer through
 * OSManager, using the addresses held in Constants. The close button pops this screen off the menu
 * stack. The binding is set in onCreateView, so the listeners attached in onViewCreated depend on
 * that call order.
 */
package com.midelor.views.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.midelor.databinding.FragmentMenuConnectBinding
import com.midelor.iisdk.Constants
import com.midelor.iisdk.control.OSManager

class MenuConnectFragment : BaseMenuFragment() {

    lateinit var binding: FragmentMenuConnectBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentMenuConnectBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.buttonClose.setOnClickListener { popMenuFragment() }

        binding.buttonConnectFb.setOnClickListener { onConnectFB() }
        binding.buttonConnectInstagram.setOnClickListener { onConnectInstagram() }
        binding.buttonConnectMail.setOnClickListener { onConnectMail() }
    }

    /**
     * Each handler uses requireContext, which throws IllegalStateException if the fragment is no
     * longer attached to a context.
     */
    fun onConnectFB() {
        OSManager.INSTANCE.openFacebook(requireContext(), Constants.lpFacebook)
    }

    fun onConnectInstagram() {
        OSManager.INSTANCE.openInstagram(requireContext(), Constants.lpInstagram)
    }

    fun onConnectMail() {
        OSManager.INSTANCE.sendEmail(requireContext(), Constants.lpEmail)
    }

}
