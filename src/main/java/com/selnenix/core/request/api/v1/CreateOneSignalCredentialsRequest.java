/*
 * Wraps an empty OneSignalCredentials model as the body of a create request; it can be set but not
 * read.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.OneSignalCredentials;

public class CreateOneSignalCredentialsRequest {

  private OneSignalCredentials oneSignalCredentials;

  public void setOneSignalCredentials(OneSignalCredentials oneSignalCredentials) {
    this.oneSignalCredentials = oneSignalCredentials;
  }
}
