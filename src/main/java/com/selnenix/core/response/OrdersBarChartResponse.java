/*
 * Declares an empty response class for an orders bar chart.
 */
package com.selnenix.core.response;

public class OrdersBarChartResponse {
}
