/*
 * Wraps an inflated tip layout in a FrameLayout. Only the constructor that takes a layout ID
 * inflates anything. When that ID is view_tip7, it binds the first child and wires tipButton to
 * open an external page through OSManager. For any other layout the binding stays null.
 */
package com.midelor.views.menu.tips

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import com.midelor.R
import com.midelor.databinding.ViewTip7Binding
import com.midelor.iisdk.control.OSManager

class TipView : FrameLayout {

    private var binding: ViewTip7Binding? = null

    /**
     * The non-null assertion makes a null context throw before the view is built.
     */
    constructor(context: Context?): super(context!!) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?): super(context!!, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context!!, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context?, layoutID: Int): super(context!!) {
        init(layoutID)
    }

    private fun init() {

    }
    private fun init(layout: Int) {
        inflate(getContext(), layout, this)

        Log.i("[TipView]", "layout = $layout, R.layout.view_tip7 = ${R.layout.view_tip7}")
        if (layout == R.layout.view_tip7) {
            // The layout inflated just above is this view's first child, so bind targets it.
            this.binding = ViewTip7Binding.bind(getChildAt(0))

            Log.i("[TipView]", "binding?.tipButton = ${binding?.tipButton}")
            binding?.tipButton?.setOnClickListener {
                onButton()
                Log.v("TAG", " click")


            }
        } else
            this.binding = null
    }

    fun onButton(){
        Log.i("[TipView]", "CLICK!!!!")
        OSManager.INSTANCE.openURL(getContext(), "https://studio.example")
    }
    fun onButtonClicked() {

        context
    }

    fun setTip(tip: Tip) {

    }

}
