/*
 * Common contract for putting a Suggestion's photo into an ImageView.
 */
package com.dalrador.imerando.ui.view.components

import android.widget.ImageView
import com.dalrador.imerando.ui.model.Suggestion

interface ImageLoader {
    fun load(photo: Suggestion, view: ImageView)
}
