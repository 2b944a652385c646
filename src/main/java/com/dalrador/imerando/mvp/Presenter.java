/*
 * Base presenter that holds an output target; start and stop do nothing unless a subclass
 * overrides them.
 */
package com.dalrador.imerando.mvp;

public abstract class Presenter<Output>
{
  public Output output;
  
  public void start() {}
  
  public void stop() {}
}
