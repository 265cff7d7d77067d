/*
 * Write-only pair of a branch id and a business sub-category id, sent together.
 */
package com.selnenix.core.request.api.v1;

public class BranchBusinessSubCategoryRequest {

  private Integer branchId;
  private Integer businessSubCategoryId;

  public void setBranchId(Integer branchId) {
    this.branchId = branchId;
  }

  public void setBusinessSubCategoryId(Integer businessSubCategoryId) {
    this.businessSubCategoryId = businessSubCategoryId;
  }
}
