/*
 * Declares an empty model class for a day's opening time.
 */
package com.selnenix.core.model;

public class DayOpeningTime {
}
