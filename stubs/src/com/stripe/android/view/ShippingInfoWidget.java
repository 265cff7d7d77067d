// Stand-in for the Stripe Android SDK (not served by Maven Central): only the members this app calls.
package com.stripe.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Address;
import com.stripe.android.model.ShippingInformation;

import java.util.List;

/**
 * Address entry: name, address lines, city, postal code, state and phone fields, tagged "name",
 * "address_line_one", "address_line_two", "city", "postal_code", "state" and "phone"; a field
 * whose tag is passed to setHiddenFields is hidden. The country is kept from populateShippingInfo.
 */
public class ShippingInfoWidget extends LinearLayout {

    private final EditText nameField;
    private final EditText line1Field;
    private final EditText line2Field;
    private final EditText cityField;
    private final EditText postalCodeField;
    private final EditText stateField;
    private final EditText phoneField;
    /**
     * Stripe's widget has a country picker; here the country is never entered and stays null until
     * populateShippingInfo gives an address.
     */
    private String country;

    public ShippingInfoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        nameField = addField(context, "name", "Name");
        line1Field = addField(context, "address_line_one", "Address");
        line2Field = addField(context, "address_line_two", "Apt., suite, etc. (optional)");
        cityField = addField(context, "city", "City");
        postalCodeField = addField(context, "postal_code", "Postal code");
        stateField = addField(context, "state", "State");
        phoneField = addField(context, "phone", "Phone");
    }

    private EditText addField(Context context, String tag, String hint) {
        EditText field = new EditText(context);
        field.setTag(tag);
        field.setHint(hint);
        field.setSingleLine(true);
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return field;
    }

    public void setHiddenFields(List<String> hiddenFields) {
        for (int i = 0; i < getChildCount(); i++) {
            View field = getChildAt(i);
            field.setVisibility(hiddenFields != null && hiddenFields.contains(field.getTag()) ? View.GONE : View.VISIBLE);
        }
    }

    public void populateShippingInfo(ShippingInformation shippingInformation) {
        if (shippingInformation == null) {
            return;
        }
        nameField.setText(shippingInformation.getName());
        phoneField.setText(shippingInformation.getPhone());
        Address address = shippingInformation.getAddress();
        if (address != null) {
            line1Field.setText(address.getLine1());
            line2Field.setText(address.getLine2());
            cityField.setText(address.getCity());
            postalCodeField.setText(address.getPostalCode());
            stateField.setText(address.getState());
            country = address.getCountry();
        }
    }

    /** True when every shown field but the second address line holds text. */
    public boolean validateAllFields() {
        // Only empty fields fail here; Stripe's widget also checks the postal code's format for
        // the selected country.
        EditText[] required = {nameField, line1Field, cityField, postalCodeField, stateField, phoneField};
        for (EditText field : required) {
            if (field.getVisibility() == View.VISIBLE && field.getText().toString().trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** The entered information (hidden fields as null), or null while validateAllFields() fails. */
    public ShippingInformation getShippingInformation() {
        if (!validateAllFields()) {
            return null;
        }
        Address address = new Address(valueOf(cityField), country, valueOf(line1Field), valueOf(line2Field),
                valueOf(postalCodeField), valueOf(stateField));
        return new ShippingInformation(address, valueOf(nameField), valueOf(phoneField));
    }

    private static String valueOf(EditText field) {
        return field.getVisibility() == View.VISIBLE ? field.getText().toString().trim() : null;
    }
}
