/*
 * Pairs a User with a reset-password URL string and a Locale; unlike SendCustomerResetPasswordDTO
 * it carries no Company or Branch.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.User;

import java.util.Locale;

public class SendUserResetPasswordDTO {

  private User user;
  private String resetPasswordUrl;
  private Locale locale;

  public void setUser(User user) {
    this.user = user;
  }

  public void setResetPasswordUrl(String resetPasswordUrl) {
    this.resetPasswordUrl = resetPasswordUrl;
  }

  public void setLocale(Locale locale) {
    this.locale = locale;
  }
}
