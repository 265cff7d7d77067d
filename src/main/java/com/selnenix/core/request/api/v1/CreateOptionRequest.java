/*
 * Wraps one Option for a create request; it can be set but not read.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.Option;

public class CreateOptionRequest {

  private Option option;

  public void setOption(Option option) {
    this.option = option;
  }
}
