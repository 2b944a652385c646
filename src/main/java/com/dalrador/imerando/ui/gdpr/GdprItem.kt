/*
 * One consent list entry: a title and its description text.
 */
package com.dalrador.imerando.ui.gdpr

data class GdprItem(val title: String, val description: String)
