/*
 * Tests ProfilePicCache and CachedImageLoader together. A bitmap saved under a photo id is found
 * by that id, loaded back, and shown in an ImageView from the cache. After app.shutdown the cache
 * no longer holds it.
 */
package com.dalrador.imerando.ui.view.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dalrador.imerando.AppTestSupport;
import com.dalrador.imerando.ui.model.Suggestion;

import org.junit.Test;

public class PhotoCacheTest extends AppTestSupport {

    @Test
    public void savedPictureIsShownFromTheCacheUntilShutdown() throws Exception {
        ProfilePicCache cache = app.profilePicCache;
        // Width and height differ (24 and 16), so each later check shows which side of the saved
        // bitmap came back.
        cache.savePicture("photo-1", Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888));
        assertTrue(cache.hasPicture("photo-1"));
        assertFalse(cache.hasPicture("photo-2"));
        assertEquals(24, cache.loadPicture("photo-1").getWidth());

        // no Facebook token is set, so asking Facebook would fail here
        final ImageView view = new ImageView(app);
        new CachedImageLoader(app, cache).load(new Suggestion("photo-1", ""), view);
        // Loading is awaited because the drawable may be set after load returns; a height of 16
        // then proves it is the saved bitmap.
        await(() -> view.getDrawable() != null);
        assertEquals(16, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());

        app.shutdown();
        assertFalse(cache.hasPicture("photo-1"));
    }
}
