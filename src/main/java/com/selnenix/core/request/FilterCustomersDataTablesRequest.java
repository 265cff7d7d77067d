/*
 * Write-only DataTables paging request, paired with a map of filter names to values for searching
 * customers.
 */
package com.selnenix.core.request;

import java.util.Map;

public class FilterCustomersDataTablesRequest {

  private DataTablesRequest dataTablesRequest;
  private Map<String, String> filterMap;

  public void setDataTablesRequest(DataTablesRequest dataTablesRequest) {
    this.dataTablesRequest = dataTablesRequest;
  }

  public void setFilterMap(Map<String, String> filterMap) {
    this.filterMap = filterMap;
  }
}
