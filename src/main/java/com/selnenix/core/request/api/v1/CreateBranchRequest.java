/*
 * Wraps one Branch for a create request; it can be set but not read.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.Branch;

public class CreateBranchRequest {

  private Branch branch;

  public void setBranch(Branch branch) {
    this.branch = branch;
  }
}
