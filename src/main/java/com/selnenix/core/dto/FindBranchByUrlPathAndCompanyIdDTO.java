/*
 * Bundles an Integer company id and a URL path string as one lookup argument; both start null.
 */
package com.selnenix.core.dto;

public class FindBranchByUrlPathAndCompanyIdDTO {

  private Integer companyId;
  private String urlPath;

  public void setCompanyId(Integer companyId) {
    this.companyId = companyId;
  }

  public void setUrlPath(String urlPath) {
    this.urlPath = urlPath;
  }
}
