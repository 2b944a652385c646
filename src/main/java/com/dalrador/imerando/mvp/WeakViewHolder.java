/*
 * Holds a view through a WeakReference. getView returns null once the view is collected and needs
 * setView to have run first.
 */
package com.dalrador.imerando.mvp;

import java.lang.ref.WeakReference;

public abstract class WeakViewHolder<View>
{
  private WeakReference<View> viewRef;
  
  public WeakViewHolder() {}
  
  protected View getView()
  {
    return this.viewRef.get();
  }
  
  protected void setView(View view)
  {
    this.viewRef = new WeakReference<>(view);
  }
}
