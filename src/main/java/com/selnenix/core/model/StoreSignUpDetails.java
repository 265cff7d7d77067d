/*
 * Declares an empty model class for store sign-up details.
 */
package com.selnenix.core.model;

public class StoreSignUpDetails {
}
