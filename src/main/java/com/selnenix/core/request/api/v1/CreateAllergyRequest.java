/*
 * Wraps one Allergy for a create request; it can be set but not read.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.Allergy;

public class CreateAllergyRequest {

  private Allergy allergy;

  public void setAllergy(Allergy allergy) {
    this.allergy = allergy;
  }
}
