/*
 * Bundles a found place, an optional venue and its photos in public fields that callers read and
 * reset.
 */
package com.dalrador.imerando.utils.location;

import com.dalrador.imerando.auth.NameValue;

import java.util.List;

public class SearchResult {

    public Place place;
    public Venue venue;
    public List<NameValue> photos;

    public Venue getVenue() {
        return venue;
    }

    public void clearVenue() {
        venue = null;
    }

    public void clearPlace() {
        place = null;
    }

    /**
     * Nulls the venue, then the place; photos stay as they are.
     */
    public void clear() {
        clearVenue();
        clearPlace();
    }
}
