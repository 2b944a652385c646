/*
 * The decision to show: a venue id and an optional suggestion marble.
 */
package com.dalrador.imerando.ui.model;

public class PendingDecision {
  public String id;
  public Suggestion suggestion;
}
