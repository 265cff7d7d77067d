/*
 * Fixed settings for one app instance: display name, business type, country and company
 * identifiers, locale, menu flags, policy pages, support contacts and layout switches.
 */
package com.selnenix.evnelia.util;

import java.util.Locale;

public class Constants {
    public static final String APP_NAME = "DEMO KITCHEN";
    public static final String COMPANY_TYPE = "RESTAURANT";

    public static final String COUNTRY_CODE = "gb";

    public static final int COMPANY_ID = 399;

    public static final String DELIVERY_ZONE_TYPE = "ZIPCODE2";

    public static final int COUNTRY_ID = 14;

    public static final Locale LOCALE = new Locale("en", "GB");

    /**
     * Declared as boxed Boolean rather than boolean, so these are objects and not compile-time
     * constants like the primitive flags below.
     */
    public static final Boolean MENU_ACTIVE = true;
    public static final Boolean MENU_ARCHIVE = false;

    public static final String TERMS_AND_CONDITIONS = "http://www.restaurant.example/termsandconditions";
    public static final String PRIVACY_POLICY = "http://www.restaurant.example/privacypolicy";
    public static final String COOKIES_POLICY = "http://www.restaurant.example/cookiespolicy";

    public static final String EMAIL_SUPPORT = "support@restaurant.example";
    /**
     * Held as a String so the leading zero of the phone number is kept, which a numeric type would
     * drop.
     */
    public static final String CALL_SUPPORT = "01000000000";


    public static final boolean IS_HIDE_POSTCODE = false;
    public static final boolean NO_BANNER_BOTTOM = true;
}
