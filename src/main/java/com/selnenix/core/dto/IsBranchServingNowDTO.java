/*
 * Groups a branch id, an order type, a minute count and a time-zone id into one argument object;
 * the time zone is kept as a raw String and the minutes as a nullable Integer, so nothing here
 * parses or range-checks them.
 */
package com.selnenix.core.dto;

public class IsBranchServingNowDTO {

  private Integer branchId;
  private String orderType;
  private Integer minsBeforeClose;
  private String timeZoneId;

  public void setBranchId(Integer branchId) {
    this.branchId = branchId;
  }

  public void setOrderType(String orderType) {
    this.orderType = orderType;
  }

  public void setMinsBeforeClose(Integer minsBeforeClose) {
    this.minsBeforeClose = minsBeforeClose;
  }

  public void setTimeZoneId(String timeZoneId) {
    this.timeZoneId = timeZoneId;
  }
}
