/*
 * Activity base that calls presenter.start in onPostCreate, so presenter must be assigned before
 * onPostCreate runs or the call fails.
 */
package com.dalrador.imerando.mvp;

import android.os.Bundle;

import com.dalrador.imerando.ui.view.SwipeActivity;

public abstract class PresenterActivity<P extends Presenter<?>>
  extends SwipeActivity
{
  public P presenter;
  
  public PresenterActivity() {}
  
  @Override
  protected void onPostCreate(Bundle savedInstanceState)
  {
    super.onPostCreate(savedInstanceState);
    this.presenter.start();
  }
}
