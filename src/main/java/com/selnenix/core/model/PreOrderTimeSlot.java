/*
 * A bookable time slot: a settable Integer id and its time as text.
 */
package com.selnenix.core.model;

public class PreOrderTimeSlot {

  private Integer id;
  private String timeSlot;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getTimeSlot() {
    return timeSlot;
  }
}
