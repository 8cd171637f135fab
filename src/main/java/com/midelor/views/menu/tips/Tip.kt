/*
 * Holds one tip's title, body text and drawable resource ID.
 */
package com.midelor.views.menu.tips

import androidx.annotation.DrawableRes

data class Tip(
    val title: String,
    val text: String,
    @DrawableRes val imageResource: Int
)
