/*
 * Shows a suggestion's photo by URL with a fade-in, fetching the URL first when photoUrl is empty.
 * The fetch uses the suggestion's access token and photo id. The first returned value is stored
 * back into photo.photoUrl, so later loads of the same Suggestion go straight to Glide.
 */
package com.dalrador.imerando.ui.view.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ViewTarget
import com.dalrador.imerando.R
import com.dalrador.imerando.auth.FacebookPermissionsFetcher
import com.dalrador.imerando.auth.NameValue
import com.dalrador.imerando.auth.Promise
import com.dalrador.imerando.auth.TokenError
import com.dalrador.imerando.ui.model.Suggestion

class UrlImageLoader(private val context: Context) : ImageLoader {
    override fun load(photo: Suggestion, view: ImageView): Unit {
        if (photo.photoUrl == "") {
            FacebookPermissionsFetcher(photo.accessToken, listOf(photo.photoId)).fetchPictureUrls()
                    .then(object : Promise.Listener<List<NameValue>, TokenError?> {
                        override fun onError(error: TokenError?) {
                            // Failures are only logged with the error code, and the view keeps
                            // what it showed before.
                            Log.d(TAG, "Could not load image:${error?.code}")
                        }

                        override fun onSuccess(result: List<NameValue>) {
                            photo.photoUrl = result[0].value
                            loadWithFade(photo.photoUrl, view)
                        }
                    })
        } else {
            loadWithFade(photo.photoUrl, view)
        }
    }

    /**
     * Glide sizes the image to the view and plays glide_fade_in when it appears.
     */
    private fun loadWithFade(url: String, view: ImageView): ViewTarget<ImageView, Drawable>? {
        return Glide.with(context)
                .load(url)
                .transition(GenericTransitionOptions.with(R.anim.glide_fade_in))
                .into(view)
    }

    companion object {
        private const val TAG = "UrlImageLoader"
    }
}
