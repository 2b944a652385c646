package com.dalrador.imerando.ui.model;

public class Suggestion {
  public String photoId;
  public String accessToken;
  public String photoUrl;
  public boolean accepted;
  public boolean selected;

  /**
   * Only photoId and photoUrl are set here; the flags start false and accessToken null.
   */
  public Suggestion(String photoId, String photoUrl) {
    this.photoId = photoId;
    this.photoUrl = photoUrl;
  }
}
