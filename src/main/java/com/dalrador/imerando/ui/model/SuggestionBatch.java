/*
 * Holds a list of suggestions with a UserInfo and an fbId.
 */
package com.dalrador.imerando.ui.model;

import com.dalrador.imerando.api.model.UserInfo;

import java.util.List;

public class SuggestionBatch {
  public List<Suggestion> items;
  public UserInfo user;
  public String fbId;
}
