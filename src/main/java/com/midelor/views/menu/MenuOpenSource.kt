/*
 * Shows the open-source page bundled in the app's assets inside a WebView, with a close button
 * that pops this screen off the menu stack.
 */
package com.midelor.views.menu

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.midelor.databinding.FragmentMenuOpenSourceBinding

class MenuOpenSource : BaseMenuFragment() {

    lateinit var binding: FragmentMenuOpenSourceBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentMenuOpenSourceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.buttonClose.setOnClickListener { popMenuFragment() }

        binding.webView.loadUrl("file:///android_asset/opensource.html")
        // Transparent, so the fragment's own background shows behind the page.
        binding.webView.setBackgroundColor(Color.TRANSPARENT)
        // The WebView is drawn in a software layer instead of a hardware layer, together with the
        // transparent background set just above.
        binding.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

    }

}
