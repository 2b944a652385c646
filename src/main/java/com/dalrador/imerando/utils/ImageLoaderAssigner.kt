/*
 * Gives a MarbleFragment its photo loader. SelectableMarbleFragment gets the cache-backed loader
 * on the app's shared profilePicCache, and every other fragment gets the URL loader.
 */
package com.dalrador.imerando.utils

import com.dalrador.imerando.ImerandoApp
import com.dalrador.imerando.ui.view.components.CachedImageLoader
import com.dalrador.imerando.ui.view.components.MarbleFragment
import com.dalrador.imerando.ui.view.components.SelectableMarbleFragment
import com.dalrador.imerando.ui.view.components.UrlImageLoader

class ImageLoaderAssigner {
    companion object {
        fun install(fragment: MarbleFragment) {
            // Loaders get the application instance as context rather than the fragment's.
            val context = ImerandoApp.instance
            if (fragment is SelectableMarbleFragment) {
                fragment.photoLoader = CachedImageLoader(context, ImerandoApp.instance.profilePicCache)
            } else {
                fragment.photoLoader = UrlImageLoader(context)
            }
        }
    }
}
