/*
 * Chains two Graph calls: fetchProfile, then fetchPhotos for the profile's album id. The returned
 * ids are stored on profile.photoIds and also wrapped as NameValue pairs with a null value. Every
 * error from either call, and a profile without an album id, collapses into one onFailure, so
 * callers can't tell which step failed.
 */
package com.dalrador.imerando.data.facebook;

import com.facebook.FacebookRequestError;
import com.dalrador.imerando.auth.NameValue;
import com.dalrador.imerando.utils.session.FacebookProfile;

import java.util.ArrayList;
import java.util.List;

class ProfileFetcher
{
  ProfileFetcher() {}
  
  public void fetch(final FetchCallback callback)
  {
    FacebookGraph.fetchProfile(new FacebookGraph.Callback<FacebookProfile>()
    {
      @Override
      public void onSuccess(final FacebookProfile profile)
      {
        // The photo request needs the album id, so without one the fetch fails before a second
        // request is sent.
        if (profile.profileAlbumId == null) {
          callback.onFailure();
          return;
        }
        FacebookGraph.fetchPhotos(profile.profileAlbumId, new FacebookGraph.Callback<List<String>>()
        {
          @Override
          public void onSuccess(List<String> photos)
          {
            profile.photoIds = photos;
            
            List<NameValue> pictures = new ArrayList<>();
            for (String photoId : photos) {
              // For example, ids ["a","b"] become NameValue("a", null) and NameValue("b", null).
              pictures.add(new NameValue(photoId, null));
            }
            callback.onSuccess(profile, pictures);
          }
          
          @Override
          public void onError(FacebookRequestError error)
          {
            callback.onFailure();
          }
          
          @Override
          public void onError()
          {
            callback.onFailure();
          }
        });
      }
      
      @Override
      public void onError(FacebookRequestError error)
      {
        callback.onFailure();
      }
      
      @Override
      public void onError()
      {
        callback.onFailure();
      }
    });
  }
  
  public interface FetchCallback
  {
    void onSuccess(FacebookProfile profile, List<NameValue> pictures);
    
    void onFailure();
  }
}
