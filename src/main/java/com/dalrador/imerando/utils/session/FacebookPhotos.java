/*
 * Wraps a photo list so Gson can store it as one JSON object; setPhotos keeps the caller's list,
 * not a copy.
 */
package com.dalrador.imerando.utils.session;

import com.dalrador.imerando.auth.NameValue;

import java.util.List;

public class FacebookPhotos {
    private List<NameValue> photos;

    public List<NameValue> getPhotos() {
        return photos;
    }

    public void setPhotos(List<NameValue> photos) {
        this.photos = photos;
    }
}
