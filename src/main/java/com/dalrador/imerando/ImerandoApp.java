/*
 * Application subclass that builds the app-wide services once in onCreate and publishes itself
 * through the static instance field, so other classes reach them as ImerandoApp.instance.x, as
 * ActivityBinder does for apiClient and profileStore. profileLoader is built on the same
 * SessionManager held in profileStore, so both see one stored Facebook profile. After the fields
 * are set, crash reporting, the Facebook SDK and the foreground listener are started, in that
 * order. shutdown later undoes the session, the picture cache, the search result, the Facebook
 * login and the location service.
 */
package com.dalrador.imerando;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.dalrador.imerando.api.ApiClient;
import com.dalrador.imerando.data.facebook.ProfileLoader;
import com.dalrador.imerando.mvp.ActivityBinder;
import com.dalrador.imerando.services.LocationService;
import com.dalrador.imerando.ui.view.components.ProfilePicCache;
import com.dalrador.imerando.utils.ForegroundDetector;
import com.dalrador.imerando.utils.LocationTracker;
import com.dalrador.imerando.utils.location.SearchResult;
import com.dalrador.imerando.utils.session.SessionManager;

import io.fabric.sdk.android.Fabric;

public class ImerandoApp
  extends Application
{
  protected static final String TAG = "ImerandoApp";
  
  /**
   * Assigned as the first step of onCreate, so it stays null until the framework has created the
   * application.
   */
  public static ImerandoApp instance;
  
  public PackageInfo packageInfo;
  public ActivityBinder presenterFactory;
  public ApiClient apiClient;
  public SearchResult searchResult;
  public SessionManager profileStore;
  public LocationTracker locationTracker;
  public ProfileLoader profileLoader;
  public ProfilePicCache profilePicCache;
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    
    instance = this;
    try
    {
      // On NameNotFoundException the catch below only logs, so packageInfo stays null.
      this.packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      Log.d(TAG, e.getMessage());
    }
    this.presenterFactory = new ActivityBinder();
    this.apiClient = new ApiClient();
    this.profileStore = new SessionManager();
    this.searchResult = new SearchResult();
    this.locationTracker = new LocationTracker();
    // It is given profileStore instead of its own SessionManager, so profiles it loads land in the
    // same session that shutdown logs out.
    this.profileLoader = new ProfileLoader(this.profileStore);
    this.profilePicCache = new ProfilePicCache(this);
    
    initCrashReporting();
    initFacebook();
    initForegroundListener();
  }
  
  /**
   * Logs out profileStore, clears cached pictures and searchResult, then stops LocationService.
   */
  public void shutdown()
  {
    this.profileStore.logout();
    this.profilePicCache.clearPictures();
    this.searchResult.clear();
    
    // This is the Facebook SDK's own login state, separate from the app session cleared by
    // profileStore.logout above.
    com.facebook.login.LoginManager.getInstance().logOut();
    
    Intent locationService = new Intent(this, LocationService.class);
    stopService(locationService);
  }
  
  private void initCrashReporting()
  {
    Fabric.with(this, new Crashlytics());
  }
  
  private void initFacebook()
  {
    FacebookSdk.sdkInitialize(getApplicationContext());
    AppEventsLogger.activateApp(this);
  }
  
  private void initForegroundListener()
  {
    // locationTracker gets 3 whenever the app comes to the foreground and 1 whenever it goes to the
    // background.
    ForegroundDetector.getOrCreate(this).addListener(new ForegroundDetector.StateListener()
    {
      @Override
      public void onForeground()
      {
        ImerandoApp.this.locationTracker.setMode(3);
      }
      
      @Override
      public void onBackground()
      {
        ImerandoApp.this.locationTracker.setMode(1);
      }
    });
  }
}
