package com.selnenix.core.response.json;

/**
 * One page of a DataTables server-side answer.
 */
public class DataTablesResponse<T> {
}
