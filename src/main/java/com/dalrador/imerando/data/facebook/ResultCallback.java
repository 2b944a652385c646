/*
 * Result of ProfileLoader.load with no data; callers then read the stored profile.
 */
package com.dalrador.imerando.data.facebook;

public interface ResultCallback
{
  void onSuccess();
  
  void onFailure();
}
