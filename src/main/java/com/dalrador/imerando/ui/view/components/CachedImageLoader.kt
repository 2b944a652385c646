/*
 * Shows a suggestion's photo in an ImageView, preferring a bitmap held in ProfilePicCache under
 * photo.photoId. On a hit, the bitmap is read on a new thread and posted to the main looper. On a
 * miss, the picture URL for that one id is fetched and Glide decodes it; the bitmap is then saved
 * to the cache in the background and faded into the view, so the next load of that id takes the
 * cached path.
 */
package com.dalrador.imerando.ui.view.components

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.dalrador.imerando.R
import com.dalrador.imerando.auth.FacebookPermissionsFetcher
import com.dalrador.imerando.auth.NameValue
import com.dalrador.imerando.auth.Promise
import com.dalrador.imerando.auth.TokenError
import com.dalrador.imerando.ui.model.Suggestion

class CachedImageLoader(val context: Context, val cache: ProfilePicCache) : ImageLoader {
    override fun load(photo: Suggestion, view: ImageView): Unit {
        if (cache.hasPicture(photo.photoId)) {
            // Read the cached bitmap off the main thread, then show it on the main thread
            Thread {
                val bitmap = cache.loadPicture(photo.photoId)
                Handler(Looper.getMainLooper()).post { view.setImageBitmap(bitmap) }
            }.start()
        } else {
            FacebookPermissionsFetcher(listOf(photo.photoId)).fetchPictureUrls()
                    .then(object : Promise.Listener<List<NameValue>, TokenError?> {
                        override fun onError(error: TokenError?) {
                        }

                        // The request named a single id, so the first entry holds this photo's
                        // URL.
                        override fun onSuccess(result: List<NameValue>) {
                            Glide.with(context)
                                    .asBitmap()
                                    .load(result[0].value)
                                    .into(
                                            object : SimpleTarget<Bitmap>(512, 512) {
                                                // SimpleTarget(512, 512) makes Glide decode to 512
                                                // by 512 rather than to the view's size.
                                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                                    // Saving runs on its own thread so the disk write
                                                    // stays off the main thread, where Glide delivers
                                                    // this callback.
                                                    Thread { cache.savePicture(photo.photoId, resource) }.start()
                                                    fadeInBitmap(view, resource)
                                                }
                                            })
                        }
                    })
        }
    }

    /**
     * The Bitmap goes back through Glide rather than being set directly, which is what lets
     * glide_fade_in play.
     */
    private fun fadeInBitmap(view: ImageView, bitmap: Bitmap) {
        Glide.with(context)
                .load(bitmap)
                .transition(GenericTransitionOptions.with(R.anim.glide_fade_in))
                .into(view)
    }
}
