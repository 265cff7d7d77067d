package com.selnenix.core.request;

/**
 * The paging part of a DataTables server-side request.
 */
public class DataTablesRequest {
}
