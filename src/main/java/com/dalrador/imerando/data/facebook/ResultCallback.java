package com.dalrador.imerando.data.facebook;

/**
 * Completion callback for ProfileLoader.load.
 */
public abstract interface ResultCallback
{
  public abstract void onSuccess();
  
  public abstract void onFailure();
}
