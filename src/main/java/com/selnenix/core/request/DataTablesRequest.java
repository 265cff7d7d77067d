package com.selnenix.core.request;

/**
 * The paging part of a DataTables server-side request.
 */
public class DataTablesRequest {

  private int draw;
  private int start;
  private int length;

  public int getDraw() {
    return draw;
  }

  public void setDraw(int draw) {
    this.draw = draw;
  }

  public int getStart() {
    return start;
  }

  public void setStart(int start) {
    this.start = start;
  }

  public int getLength() {
    return length;
  }

  public void setLength(int length) {
    this.length = length;
  }
}
