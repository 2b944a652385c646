/*
 * Feedback as entered on screen: the raw text and a whole-number rating.
 */
package com.dalrador.imerando.ui.feedback

data class Feedback(
        val text: String,
        val rating: Int
)
