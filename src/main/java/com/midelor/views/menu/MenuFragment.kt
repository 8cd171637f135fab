/*
 * Builds the main menu. Eight rows open fixed web pages through OSManager, the connect row opens
 * one more page, and the history, how-to and settings rows push their own menu fragments through
 * the host activity. Every listener is attached in onCreateView right after inflation. The
 * inflated layout is then wrapped in a ScrollView, which becomes the fragment's root view.
 */
package com.midelor.views.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView

import com.midelor.R
import com.midelor.databinding.FragmentMenuBinding
import com.midelor.iisdk.control.OSManager

class MenuFragment : BaseMenuFragment() {

    lateinit var binding: FragmentMenuBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding must exist before the listeners below are attached, because each one reaches
        // its row through it.
        binding = FragmentMenuBinding.inflate(inflater, container, false)

        // Setup click listeners
        binding.menuAboutJohnWilsonPhotography.setOnClickListener {
            openUrl("https://studio.example/history/#")
        }

        binding.menuOnlineSchoolPrints.setOnClickListener {
            openUrl("https://orders.studio.example")
        }
        binding.menuJohnWilsonPhotoEducation.setOnClickListener {
            openUrl("https://education.studio.example/")
        }
        binding.menuSchoolNurseryPhotography.setOnClickListener {
            openUrl("https://studio.example/school-information/")
        }
        binding.menuEpicPortraitSportsPhotography.setOnClickListener {
            openUrl("https://studio.example/epic-portrait-gallery/")
        }
        binding.menuMagicOfSantaExperience.setOnClickListener {
            openUrl("https://studio.example/studio-portraits/")
        }
        binding.menuFjColourPrintingLabAndFraming.setOnClickListener {
            openUrl("https://orders.studio.example/start/")
        }
        binding.menuJohnWilsonPhotography.setOnClickListener {
            openUrl("https://studio.example/")
        }
        // These four rows are looked up by id under the binding root. The link rows above use the
        // generated binding fields instead.
        binding.root.findViewById<View>(R.id.menu_history).setOnClickListener { onMenuHistory() }
        binding.root.findViewById<View>(R.id.menu_how_to).setOnClickListener { onMenuHowTo() }
        binding.root.findViewById<View>(R.id.menu_settings).setOnClickListener { onMenuSettings() }
        binding.root.findViewById<View>(R.id.menu_connect).setOnClickListener { onMenuConnect() }



        // Its twelve buttons are taller than many screens, so the menu scrolls
        return ScrollView(requireContext()).apply { addView(binding.root) }
    }
    /**
     * Every external link in this menu goes through OSManager.openURL with the fragment's current
     * context.
     */
    private fun openUrl(url: String) {
        OSManager.INSTANCE.openURL(requireContext(), url)
    }

    /**
     * Nothing is set up here because all listeners are already attached in onCreateView. The view
     * passed in is the wrapping ScrollView, not binding.root.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    fun onMenuConnect() {
        // Opens a fixed web page instead of pushing a menu fragment, unlike the history, how-to
        // and settings rows.
        OSManager.INSTANCE.openURL(requireContext(), "https://connect.example/#13d76116-43d3-41b0-a214-674ac7d7a698")
    }

    /**
     * Show history
     */
    fun onMenuHistory() {
        // Each push creates a new fragment instance, so the history list is built again every time
        // it is opened.
        pushMenuFragment(MenuHistoryFragment())
    }

    /**
     * Show guide
     */
    fun onMenuHowTo() {
        pushMenuFragment(MenuHowToFragment())
    }

    /**
     * Show settings
     */
    fun onMenuSettings() {
        pushMenuFragment(MenuSettingsFragment())
    }

}
