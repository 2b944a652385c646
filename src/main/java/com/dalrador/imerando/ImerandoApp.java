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

/**
 * Application holding app-wide objects, which other classes reach through the static instance.
 */
public class ImerandoApp
  extends Application
{
  protected static final String TAG = "ImerandoApp";
  
  public static ImerandoApp instance;
  
  public PackageInfo packageInfo;
  public ActivityBinder presenterFactory;
  public ApiClient dataStore;
  public SearchResult sessionManager;
  public SessionManager profileStore;
  public LocationTracker statusNotifier;
  public ProfileLoader profileLoader;
  public ProfilePicCache notificationController;
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    
    // instance stays null until onCreate runs. Code such as ActivityBinder's feedback and gdpr
    // binds reads it.
    instance = this;
    try
    {
      this.packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // If the lookup fails, only a log line is written and packageInfo stays null.
      Log.d(TAG, e.getMessage());
    }
    this.presenterFactory = new ActivityBinder();
    this.dataStore = new ApiClient();
    this.profileStore = new SessionManager();
    this.sessionManager = new SearchResult();
    this.statusNotifier = new LocationTracker();
    // profileLoader keeps the profileStore reference, so profileStore must be built first.
    this.profileLoader = new ProfileLoader(this.profileStore);
    this.notificationController = new ProfilePicCache(this);
    
    initCrashReporting();
    initFacebook();
    initConnectivityListener();
  }
  
  /**
   * Logs out profileStore, clears cached pictures and sessionManager, then stops LocationService.
   */
  public void shutdown()
  {
    this.profileStore.logout();
    this.notificationController.clearPictures();
    this.sessionManager.clear();
    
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
  
  private void initConnectivityListener()
  {
    // statusNotifier gets 3 whenever the app comes to the foreground and 1 whenever it goes to the
    // background.
    ForegroundDetector.getOrCreate(this).addListener(new ForegroundDetector.StateListener()
    {
      @Override
      public void onForeground()
      {
        ImerandoApp.this.statusNotifier.setSearchRadius(3);
      }
      
      @Override
      public void onBackground()
      {
        ImerandoApp.this.statusNotifier.setSearchRadius(1);
      }
    });
  }
}
