// Stand-in for the Stripe Android SDK (not served by Maven Central): only the members this app calls.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Card entry: number, expiry (MM/YY) and CVC fields, tagged "card_number", "card_expiry" and
 * "card_cvc". getCard() gives a card only when all three are well formed.
 */
public class CardMultilineWidget extends LinearLayout {

    private static final Pattern EXPIRY = Pattern.compile("(\\d{1,2})\\s*/\\s*(\\d{2}|\\d{4})");

    private final EditText numberField;
    private final EditText expiryField;
    private final EditText cvcField;

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        numberField = addField(context, "card_number", "Card number", InputType.TYPE_CLASS_NUMBER);
        expiryField = addField(context, "card_expiry", "MM/YY", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        cvcField = addField(context, "card_cvc", "CVC", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    private EditText addField(Context context, String tag, String hint, int inputType) {
        EditText field = new EditText(context);
        field.setTag(tag);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return field;
    }

    /** The entered card, or null unless the number passes Luhn, the expiry is not past and the CVC has 3-4 digits. */
    public Card getCard() {
        String number = numberField.getText().toString().replaceAll("[\\s-]", "");
        // Only a length of 13-19 digits and the Luhn check are applied; Stripe's widget also
        // checks the length against the detected card brand.
        if (!number.matches("\\d{13,19}") || !passesLuhn(number)) {
            return null;
        }
        Matcher expiry = EXPIRY.matcher(expiryField.getText().toString().trim());
        if (!expiry.matches()) {
            return null;
        }
        int month = Integer.parseInt(expiry.group(1));
        int year = Integer.parseInt(expiry.group(2));
        if (year < 100) {
            year += 2000;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        if (month < 1 || month > 12 || year < thisYear || (year == thisYear && month < thisMonth)) {
            return null;
        }
        String cvc = cvcField.getText().toString().trim();
        // Any 3 or 4 digits pass for every card here; Stripe's widget checks the CVC length
        // against the card brand.
        if (!cvc.matches("\\d{3,4}")) {
            return null;
        }
        return Card.create(number, month, year, cvc);
    }

    private static boolean passesLuhn(String number) {
        int sum = 0;
        boolean doubled = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
