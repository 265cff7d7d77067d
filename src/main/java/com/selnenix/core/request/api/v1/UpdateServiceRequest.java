/*
 * Wraps one Service for an update request; it can be set but not read.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.Service;

public class UpdateServiceRequest {

  private Service service;

  public void setService(Service service) {
    this.service = service;
  }
}
