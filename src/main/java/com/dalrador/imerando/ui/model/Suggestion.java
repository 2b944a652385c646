package com.dalrador.imerando.ui.model;

public class Suggestion {
  public String title;
  public String imageUrl;
  public String description;
  public boolean accepted;
  public boolean rejected;

  /**
   * Only title and description are set here; the flags start false and imageUrl null.
   */
  public Suggestion(String title, String description) {
    this.title = title;
    this.description = description;
  }
}
