package com.selnenix.core.dto;

import com.selnenix.core.model.User;

import java.util.Locale;

public class SendUserResetPasswordDTO {

  private User user;
  private String resetPasswordUrl;
  private Locale locale;

  public User getUser() {
    return user;
  }

  public void setUser(User user) {
    this.user = user;
  }

  public String getResetPasswordUrl() {
    return resetPasswordUrl;
  }

  public void setResetPasswordUrl(String resetPasswordUrl) {
    this.resetPasswordUrl = resetPasswordUrl;
  }

  public Locale getLocale() {
    return locale;
  }

  public void setLocale(Locale locale) {
    this.locale = locale;
  }
}
