/*
 * Loads the Facebook profile and photo list through ProfileFetcher, saves both into the shared
 * SessionManager and reads them back from there, keeping no copy in this object.
 */
package com.dalrador.imerando.data.facebook;

import com.dalrador.imerando.auth.NameValue;
import com.dalrador.imerando.utils.session.FacebookProfile;
import com.dalrador.imerando.utils.session.SessionManager;

import java.util.List;

public class ProfileLoader
{
  private SessionManager profileStore;
  
  public ProfileLoader(SessionManager profileStore)
  {
    this.profileStore = profileStore;
  }
  
  public void load(final ResultCallback callback)
  {
    ProfileFetcher fetcher = new ProfileFetcher();
    fetcher.fetch(new ProfileFetcher.FetchCallback()
    {
      @Override
      public void onSuccess(FacebookProfile profile, List<NameValue> pictures)
      {
        // Both values are stored before callback.onSuccess, so the caller can read getProfile and
        // getPhotos from inside that callback.
        ProfileLoader.this.profileStore.setFacebookProfile(profile);
        ProfileLoader.this.profileStore.setFacebookPhotos(pictures);
        
        callback.onSuccess();
      }
      
      @Override
      public void onFailure()
      {
        callback.onFailure();
      }
    });
  }
  
  public FacebookProfile getProfile()
  {
    return this.profileStore.getFacebookProfile();
  }
  
  public List<NameValue> getPhotos()
  {
    return this.profileStore.getFacebookPhotos().getPhotos();
  }
  
  public boolean hasProfile()
  {
    // A failed load writes nothing, so this keeps reporting whatever an earlier successful load
    // stored.
    return (this.profileStore.getFacebookProfile() != null) && (this.profileStore.getFacebookPhotos() != null);
  }
}
