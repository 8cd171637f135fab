/*
 * Builds the settings menu screen from an inflated view binding: two toggle buttons flip stored
 * preferences in PreferenceManager and show the result as on or off icons, and a label shows the
 * media info cache size in megabytes. Clearing history empties both MediaInfoCache and
 * HistoryManager, then refreshes that label once the confirmation dialog is dismissed. The other
 * buttons open external pages through OSManager or push the open-source menu. The binding must be
 * set in onCreateView before onViewCreated reads it.
 */
package com.midelor.views.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.midelor.R
import com.midelor.control.history.HistoryManager
import com.midelor.databinding.FragmentMenuSettingsBinding
import com.midelor.iisdk.control.OSManager
import com.midelor.iisdk.control.PreferenceManager
import com.midelor.iisdk.control.mediainfo.MediaInfoCache
import java.util.Locale

class MenuSettingsFragment: BaseMenuFragment() {

    /**
     * Set in onCreateView; every handler below reads it, so none of them may run before the view
     * exists.
     */
    lateinit var binding: FragmentMenuSettingsBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentMenuSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Icons start from the stored values, so the screen matches the preferences before any
        // tap.
        updateButton(binding.buttonVibration, PreferenceManager.INSTANCE.vibration)
        updateButton(binding.buttonAutoFullscreen, PreferenceManager.INSTANCE.autoFullscreen)
        updateHistorySize()

        binding.buttonClose.setOnClickListener { popMenuFragment() }
        binding.buttonVibration.setOnClickListener { onVibration() }
        binding.buttonAutoFullscreen.setOnClickListener { onAutoFullscreen() }
        binding.buttonClearHistory.setOnClickListener { onClearHistory() }
        binding.buttonTermsAndConditions.setOnClickListener { onTermsAndConditions() }
        binding.buttonOpenSource.setOnClickListener { onOpenSource() }
        binding.buttonPrivacyPolicy.setOnClickListener { onPrivacyPolicy() }
    }

    private fun updateButton(button: MaterialButton, enabled: Boolean) {
        button.setIconResource(
            if (enabled) R.drawable.button_on else R.drawable.button_off
        )
    }

    private fun updateHistorySize() {
        val bytes = MediaInfoCache.INSTANCE.getSize(requireContext())
        // Float division keeps the fraction: 1,572,864 bytes / 1,048,576 gives 1.5, shown as "1.5
        // Mb", or as "1,5 Mb" in locales that use a decimal comma.
        val megabytes = bytes / (1024f * 1024f)
        binding.historySize.text = String.format(Locale.getDefault(), "%.1f Mb", megabytes)
    }

    fun onVibration() {
        // Reads, inverts and stores the preference, then sets the icon from the new value rather
        // than reading the store again.
        val newValue = !PreferenceManager.INSTANCE.vibration
        PreferenceManager.INSTANCE.vibration = newValue
        updateButton(binding.buttonVibration, newValue)
    }

    fun onAutoFullscreen() {
        val newValue = !PreferenceManager.INSTANCE.autoFullscreen
        PreferenceManager.INSTANCE.autoFullscreen = newValue
        updateButton(binding.buttonAutoFullscreen, newValue)
    }

    fun onClearHistory() {
        // Both stores are cleared before the dialog is shown.
        MediaInfoCache.INSTANCE.clear(requireContext())
        HistoryManager.INSTANCE.clear(requireContext())

        // The size label is refreshed when the dialog goes, by OK, back or a tap outside it, so
        // it shows the old size while the dialog is open.
        AlertDialog.Builder(requireContext())
            .setMessage("The history has been cleared")
            .setPositiveButton("OK", null)
            .setOnDismissListener { updateHistorySize() }
            .create()
            .show()
    }

    fun onTermsAndConditions() {
        OSManager.INSTANCE.openURL(requireContext(), "https://www.vendor.example/terms-of-service/")
    }

    fun onOpenSource() {
        pushMenuFragment(MenuOpenSource())
    }

    fun onPrivacyPolicy() {
        OSManager.INSTANCE.openURL(requireContext(), "https://www.vendor.example/privacy-policy/")
    }

}
