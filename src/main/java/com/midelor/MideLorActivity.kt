package com.midelor

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.midelor.control.history.HistoryManager
import com.midelor.databinding.ActivityMideLorBinding
import com.midelor.iisdk.control.mediainfo.IIAction
import com.midelor.iisdk.control.tracking.TrackingConfiguration
import com.midelor.iisdk.views.IIFragment
import com.midelor.iisdk.views.IIFragmentListener
import com.midelor.views.menu.MenuFragment
import com.midelor.views.menu.tips.TipsAdapter

/**
 * The app's screen: the AR view of the library in fragmentAR, the menu screens over it in
 * fragmentMenu, the tips pager, and the splash shown until AR has started.
 */
class MideLorActivity : AppCompatActivity(), IIFragmentListener {

    private lateinit var binding: ActivityMideLorBinding
    private lateinit var iiFragment: IIFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMideLorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Entries saved by earlier runs come back before any action is added
        HistoryManager.INSTANCE.init(this)

        // AR view, tracking the target images shipped in assets/targets/
        iiFragment = supportFragmentManager.findFragmentById(R.id.fragmentAR) as IIFragment?
            ?: IIFragment().also {
                supportFragmentManager.beginTransaction().add(R.id.fragmentAR, it).commit()
            }
        iiFragment.listener = this
        iiFragment.trackingConfiguration = TrackingConfiguration.local(localTargetNames())

        binding.viewPager.adapter = TipsAdapter()
        binding.buttonMenu.setOnClickListener { onMenu() }
        binding.buttonTips.setOnClickListener { binding.tipsContainer.visibility = View.VISIBLE }
        binding.tipsBackground.setOnClickListener { binding.tipsContainer.visibility = View.GONE }
    }

    /**
     * Image files in assets/targets/, by name without extension.
     */
    private fun localTargetNames(): Array<String> {
        val files = assets.list("targets") ?: arrayOf()
        return files.filter { it.endsWith(".jpg") || it.endsWith(".png") }
            .map { it.substringBeforeLast('.') }
            .distinct()
            .toTypedArray()
    }

    // *************************
    // ** Menu
    // *************************

    /**
     * Shows the menu, or closes it with every screen pushed over it.
     */
    private fun onMenu() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } else {
            pushMenuFragment(MenuFragment())
        }
    }

    /**
     * Shows the fragment in fragmentMenu over the current menu screen; popMenuFragment returns to
     * that screen.
     */
    fun pushMenuFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentMenu, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun popMenuFragment() {
        supportFragmentManager.popBackStack()
    }

    /**
     * Back closes the top menu screen, then the tips, then a fullscreen video; else the app.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            popMenuFragment()
        } else if (binding.tipsContainer.visibility == View.VISIBLE) {
            binding.tipsContainer.visibility = View.GONE
        } else if (!iiFragment.onBackPressed()) {
            super.onBackPressed()
        }
    }

    // *************************
    // ** IIFragmentListener
    // *************************
    override fun actionTriggered(action: IIAction) {
        HistoryManager.INSTANCE.addHistoryEntry(this, action)
    }

    override fun videoPlayerStarted() {}

    override fun videoPlayerStopped() {}

    override fun arStarted() {
        binding.splash.visibility = View.GONE
    }

    override fun arStopped() {}
}
