/*
 * Wraps one DeliveryZone as the body of an update request; it can be set but not read.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.DeliveryZone;

public class UpdateDeliveryZoneRequest {

  private DeliveryZone deliveryZone;

  public void setDeliveryZone(DeliveryZone deliveryZone) {
    this.deliveryZone = deliveryZone;
  }
}
