/*
 * A date, kept as a string, and the pre-order time slots offered on it.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class PreOrderSession {

  private String date;
  private Collection<PreOrderTimeSlot> preOrderTimeSlots;

  public String getDate() {
    return date;
  }

  public Collection<PreOrderTimeSlot> getPreOrderTimeSlots() {
    return preOrderTimeSlots;
  }
}
