/*
 * Static helpers for an Android app: pixel and dp conversion, locale and currency formatting from
 * a Company's settings, branch and order-type availability, reverse geocoding, stream and image
 * loading, and a few view adjustments. The class holds no state. Each method works only on its
 * arguments, the default SharedPreferences or Android system services. The three branch checks
 * read the same named flags from a Branch's LocationMetaData, and checkBranchOpen is true exactly
 * when checkBranchStatus is true for "OPEN" or "PREORDER". The image download and the geocoder
 * lookups block the calling thread.
 */
package evnelia.com.evnelia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.CompanyLocale;
import com.selnenix.core.model.LanguageLocale;
import com.selnenix.core.model.LocationMetaData;
import com.selnenix.core.model.Service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Util {

    /**
     * Downloads and decodes an image in one blocking call. It returns null when the connection or
     * read fails with an IOException, and BitmapFactory also yields null for bytes it cannot
     * decode, so callers must handle null either way. Android rejects network calls on the main
     * thread with a runtime exception, which this catch does not handle.
     */
    public static Bitmap getBitmapFromURL(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // The stream is decoded before the finally block disconnects, so the bitmap is fully
            // built while the connection is still open.
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Disconnecting also closes the input stream.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Returns null instead of throwing for text that is not a number. Double.valueOf ignores
     * leading and trailing whitespace and accepts forms such as "1e3", so " 2.5 " gives 2.5 and
     * "abc" gives null.
     */
    public static Double convertToDouble(String val) {
        try {
            return Double.valueOf(val);
        } catch (NumberFormatException e) {
            // not a number
        }
        return null;
    }

    /**
     * Converts a pixel value to dp.
     *
     * @param px      - value in pixel
     * @param context - current context
     * @return dp value in Integer
     */
    public static int convertPixelsToDp(int px, Context context) {
        // Divides by densityDpi over the 160 dpi baseline and truncates. For example, 300 px at
        // 480 dpi is 300 / 3 = 100 dp.
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The scale is a float, so 120 dpi divides by 0.75 and 240 dpi by 1.5.
        return (int) (px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }


    /**
     * Multiplies by the display density and adds 0.5 before the int cast, which rounds positive
     * values to nearest. At density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, so 21 px. dpToPx below
     * truncates instead.
     */
    public static int dpAsPixels(Context context, float size) {
        return (int) (size * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * This method will return the currency representation as per requested country and language.
     *
     * @param context - current context
     * @param total   - total amount
     * @return - currency as per requested locale
     */
    public static String convertStringCurrencyFomatter(Context context, Company company, BigDecimal total) {
        // Fallback result: a pound sign joined to BigDecimal's plain string. A total of 12.5 gives
        // "£12.5" with no padding to two decimals. It is returned when company or its language
        // locale list is null, or when no usable language and country pair is found.
        String currency = "\u00A3" + total;
        // A company with locales and no CompanyLocale starts from no country and language.
        if (company != null && company.getLanguageLocales() != null) {

            CompanyLocale companyLocale = company.getCompanyLocale();
            String country = companyLocale != null ? companyLocale.getCountry() : null;
            String language = companyLocale != null ? companyLocale.getLanguage() : null;

            SharedPreferences settingsPreference = PreferenceManager.getDefaultSharedPreferences(context);
            // A non-empty "languageCountry" preference overrides both the CompanyLocale and the
            // company's default LanguageLocale.
            String languageCountry = settingsPreference.getString("languageCountry", "");
            if (!languageCountry.equals("")) {
                // The stored value must have the form language_country, such as "de_DE", which
                // gives language "de" and country "DE". Parts after a second underscore are
                // ignored, and a value with no underscore has no index 1.
                language = languageCountry.split("_")[0];
                country = languageCountry.split("_")[1];
            } else {
                // Only the first LanguageLocale flagged as default is used. If none is flagged,
                // the CompanyLocale values from above remain in place.
                if (company.getLanguageLocales() != null && company.getLanguageLocales().size() > 0) {
                    for (LanguageLocale languageLocale : company.getLanguageLocales()) {
                        if (languageLocale.getIsDefault()) {
                            language = languageLocale.getLanguage();
                            country = languageLocale.getCountry();
                            break;
                        }
                    }
                }
            }
            // Both parts must be non-null and non-empty. Otherwise the pound fallback is returned
            // even though a company was supplied.
            if ((country != null && language != null) && (!country.equals("")
                    && !language.equals(""))) {
                // The currency comes from the chosen locale's country, not from any separate
                // company currency setting. With en_GB, 12.5 formats as "£12.50", unlike the
                // fallback "£12.5".
                NumberFormat nf = NumberFormat.getCurrencyInstance(new Locale(language, country));
                return nf.format(total);
            }
        }
        return currency;
    }

    /**
     * This method will return the Locale as per company setting
     *
     * @param company - Company Object
     */
    public static Locale getCompanyLocale(Company company) {

        // Default locale when the company has no CompanyLocale or has an empty language or
        // country. The company itself must not be null, because getCompanyLocale is called on it
        // directly.
        Locale currentLocale = new Locale("en", "GB");
        if (company.getCompanyLocale() != null) {

            CompanyLocale companyLocale = company.getCompanyLocale();
            String country = companyLocale.getCountry();
            String language = companyLocale.getLanguage();

            if ((country != null && language != null) && (!country.equals("")
                    && !language.equals(""))) {
                currentLocale = new Locale(language, country);
            }
        }
        return currentLocale;
    }

    /**
     * True when the branch is active, not offline and not archived, and either both ASAP flags or
     * both pre-ordering flags are true. A flag absent from the metadata counts as false.
     */
    public static boolean checkBranchOpen(Branch branch) {
        boolean branchOpen = false;

        boolean nowBranchOpenForASAP = false;
        boolean branchOnlineForASAP = false;
        boolean nowBranchOpenForPreOrdering = false;
        boolean branchOnlineForPreOrdering = false;
        // If a parameter name appears more than once, the last entry wins. Boolean.parseBoolean is
        // true only for "true" in any letter case, so values such as "1" or "yes" read as false.
        Collection<LocationMetaData> locationMetaDatas = branch.getLocationMetaDatas();
        if (locationMetaDatas != null) {
            for (LocationMetaData locationMetaData : locationMetaDatas) {

                if (locationMetaData.getParamName().equals("nowBranchOpenForASAP")) {
                    nowBranchOpenForASAP = Boolean.parseBoolean(locationMetaData.getParamValue());
                }
                if (locationMetaData.getParamName().equals("branchOnlineForASAP")) {
                    branchOnlineForASAP = Boolean.parseBoolean(locationMetaData.getParamValue());
                }
                if (locationMetaData.getParamName().equals("nowBranchOpenForPreOrdering")) {
                    nowBranchOpenForPreOrdering = Boolean.parseBoolean(locationMetaData.getParamValue());
                }
                if (locationMetaData.getParamName().equals("branchOnlineForPreOrdering")) {
                    branchOnlineForPreOrdering = Boolean.parseBoolean(locationMetaData.getParamValue());
                }
            }
        }

        boolean branchOpenForASAP = false;
        boolean branchPreOrder = false;
        // ASAP is tested first, so a branch with both pairs true counts as ASAP. Either way the
        // method returns true, so the order does not change the result here.
        if (branch.isActive() && (!branch.isOffline() && !branch.isArchive())) {
            if (nowBranchOpenForASAP && branchOnlineForASAP) {
                branchOpenForASAP = true;
                branchPreOrder = false;
            } else if (nowBranchOpenForPreOrdering && branchOnlineForPreOrdering) {
                branchOpenForASAP = false;
                branchPreOrder = true;
            }
        }
        if (branchOpenForASAP || branchPreOrder) {
            branchOpen = true;
        }

        return branchOpen;
    }

    /**
     * True if at least one service whose order type equals orderType exactly (case-sensitive) is
     * active. A null branch, a null service collection or no match gives false. The loop does not
     * stop early, but extra matches cannot turn the result back to false.
     */
    public static boolean checkOrderTypeActive(Branch branch, String orderType) {
        boolean isActive = false;

        if (branch != null && branch.getServices() != null) {
            Collection<Service> servicesCollection = branch.getServices();

            for (Service service : servicesCollection) {
                if (service.getOrderType().equals(orderType) && service.isActive()) {
                    isActive = true;
                }
            }
        }

        return isActive;
    }

    /**
     * Parses text such as "a=1 b=2" into {a="1", b="2"}. Values are kept as Strings even though
     * the map type allows any Object.
     */
    public static Map<String, Object> convert(String input) {

        // The regex splits on either a single space or a single "=", so keys and values alternate
        // in the array. Two spaces in a row produce an empty token, which shifts the pairing from
        // that point on.
        String[] pathSteps = input.split(" |=");
        Map<String, Object> result = new HashMap<>();
        for (int i = 0; i < pathSteps.length - 1; ) {
            // Java evaluates arguments left to right, so the first i++ reads the key at i and the
            // second reads the value at i+1. A trailing token without a partner is dropped by the
            // length - 1 bound, and a repeated key keeps its last value.
            result.put(pathSteps[i++], pathSteps[i++]);
        }
        return result;
    }

    /**
     * This method will return the currency Code as per company setting
     */
    public static String getCompanyCurrency(Company company) {


        // Uses the same en_GB default and the same non-empty check as getCompanyLocale.
        Locale currentLocale = new Locale("en", "GB");

        // As in getCompanyLocale, a company without a CompanyLocale keeps en_GB.
        CompanyLocale companyLocale = company.getCompanyLocale();
        String country = companyLocale != null ? companyLocale.getCountry() : null;
        String language = companyLocale != null ? companyLocale.getLanguage() : null;

        if ((country != null && language != null) && (!country.equals("")
                && !language.equals(""))) {
            currentLocale = new Locale(language, country);
        }
        // Currency.getInstance uses only the locale's country. It throws IllegalArgumentException
        // for a country the JDK does not recognise, so a CompanyLocale country must be a valid ISO
        // 3166 code.
        Currency currency = Currency.getInstance(currentLocale);
        return currency.getCurrencyCode().toString();
    }

    /**
     * This method will return the currency Symbol as per company setting
     */
    public static String getCompanyCurrencySymbol(Company company) {
        // Resolves the locale in the same way as getCompanyCurrency, then asks for the symbol
        // instead of the code.
        Locale currentLocale = new Locale("en", "GB");

        CompanyLocale companyLocale = company.getCompanyLocale();
        String country = companyLocale != null ? companyLocale.getCountry() : null;
        String language = companyLocale != null ? companyLocale.getLanguage() : null;

        if ((country != null && language != null) && (!country.equals("")
                && !language.equals(""))) {
            currentLocale = new Locale(language, country);
        }
        Currency currency = Currency.getInstance(currentLocale);
        // Currency.getSymbol() renders the symbol for the device's default display locale, not for
        // currentLocale. The same company currency can therefore show as "£" on one device and
        // "GBP" on another.
        return currency.getSymbol().toString();
    }

    /**
     * Sets the list view height so that all its items are shown.
     */
    public static void setListViewHeightBasedOnItems(ListView listView) {
        // Without an adapter the height is left unchanged. The list must already have layout
        // params, since their height field is written below.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            // Each row is inflated fresh through getView with no recycled view, so the cost grows
            // with the item count. This suits only short lists.
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);
                // Zero for both measure specs means UNSPECIFIED, so each row reports its natural
                // height regardless of the list's width.
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    Math.max(numberOfItems - 1, 0);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Example: 3 rows of 48 px, a 2 px divider and padding of 8 + 8 give 144 + 2 × 2 + 16
            // = 164 px. Dividers are counted as items minus one, and as 0 for an empty list.
            params.height = totalItemsHeight + totalDividersHeight + listView.getPaddingTop() + listView.getPaddingBottom();
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    /**
     * Convert InputStream to String with UTF-8 encoding
     *
     * @throws IOException
     */
    public static String StreamToString(InputStream inputStream)
            throws IOException {

        // A null stream gives an empty string instead of an exception.
        if (inputStream == null) {
            return "";
        }

        Writer writer = new StringWriter();

        char[] buffer = new char[1024];

        // The bytes are decoded as UTF-8 whatever charset the source declares. The stream is not
        // closed here, so the caller keeps ownership of it.
        Reader reader = new BufferedReader(
                new InputStreamReader(inputStream, "UTF-8"));

        int n;

        // Copies up to 1024 chars per read until read returns -1 at end of stream.
        while ((n = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, n);
        }

        return writer.toString();

    }

    /**
     * Convert English number to Persian number.
     */
    public static String toPersianNumber(String strNumber) {
        // Returns early on empty input. The loop below would also produce "" for it.
        if (strNumber.length() == 0) {
            return "";
        }

        // Splitting on spaces yields ten digit strings ordered from zero to nine, so a digit's
        // numeric value indexes its replacement.
        String PersianChars4 = "۰ ۱ ۲ ۳ ۴ ۵ ۶ ۷ ۸ ۹";
        String[] persianNumbers = PersianChars4.split(" ");

        String PersianStrNumber = "";
        int strLen = strNumber.length();

        for (int i = 0; i < strLen; i++) {

            char ch = strNumber.charAt(i);

            // Only ASCII '0' to '9' are mapped. For example, '7' parses to 7 and appends
            // persianNumbers[7]. Letters, signs and other characters are copied as they are.
            if (('0' <= ch) && (ch <= '9')) {
                String s = String.valueOf(ch);
                int ss = Integer.parseInt(s);
                PersianStrNumber += persianNumbers[ss];
            } else {
                // This single character is swapped for a different one. All other non-digits pass
                // through unchanged.
                if (ch == '\u066B') {
                    PersianStrNumber += '\u060C';
                } else {
                    PersianStrNumber += ch;
                }
            }

        }
        return PersianStrNumber;
    }

    /**
     * This method is used to convert a dp value into pixels
     *
     * @return int
     */
    public static int dpToPx(Context context, int dp) {
        // The fractional part is truncated by the cast, not rounded.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * This method is used to get address from latlng.
     */
    public static String getCompleteAddressString(Context context, double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        // Results are requested in the device's current default locale, so the address text
        // follows the phone's language and not the company's.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // At most one result is requested, and this blocks on the lookup. An IOException from
            // an unavailable service, or an IllegalArgumentException from out-of-range
            // coordinates, is caught below and leaves the empty string.
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            // An empty list passes this check, and get(0) then throws. The catch turns that into
            // the empty string as well.
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                // The index bound is inclusive, and every address line is followed by "\n", so the
                // result ends with a newline. For example, two lines give "line0\nline1\n".
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strAdd;
    }

    /**
     * This method is used to get post code from latlng.
     */
    public static String getPostCodeFromLatLng(Context context, double LATITUDE, double LONGITUDE) {

        // Stays empty when no address has a postal code or when the lookup throws.
        String strAdd = "";

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);

            if (addresses != null && addresses.size() > 0) {

                // Takes the first address that has a non-null postal code. Because only one result
                // is requested, at most one address is examined.
                for (int i = 0; i < addresses.size(); i++) {
                    Address address = addresses.get(i);
                    if (address.getPostalCode() != null) {
                        strAdd = address.getPostalCode();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strAdd;
    }

    /**
     * Must be called after the popup is showing. Before that, the content's root view is not added
     * to the window manager, and its params may not be WindowManager.LayoutParams.
     */
    public static void dimBehind(PopupWindow popup) {
        // The root of the popup's content is the view the popup window was added with, so changing
        // its params changes the popup window itself.
        View container = popup.getContentView().getRootView();
        Context context = popup.getContentView().getContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        // FLAG_DIM_BEHIND darkens the windows under the popup, and dimAmount 0.5 sets half
        // strength.
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.5f;
        // The flag and the dim amount take effect only once the updated params are passed back to
        // the window manager.
        wm.updateViewLayout(container, p);
    }

    /**
     * This method will return true, if branch is in the requested status (OPEN, PREORDER or CLOSE)
     */
    public static boolean checkBranchStatus(Branch branch, String checkStatus) {

        // At most one of the three results is set true. Each check value then returns its own
        // flag, so "OPEN" and "PREORDER" are never true together.
        boolean branchOpenForASAP = false;
        boolean branchPreOrdering = false;
        boolean branchClose = false;

        boolean nowBranchOpenForASAP = false;
        boolean branchOnlineForASAP = false;
        boolean nowBranchOpenForPreOrdering = false;
        boolean branchOnlineForPreOrdering = false;
        // Reads the same four flags in the same way as checkBranchOpen, with missing entries
        // defaulting to false and the last duplicate winning.
        Collection<LocationMetaData> locationMetaDatas = branch.getLocationMetaDatas();
        if (locationMetaDatas != null) {
            for (LocationMetaData locationMetaData : locationMetaDatas) {

                if (locationMetaData.getParamName().equals("nowBranchOpenForASAP")) {
                    nowBranchOpenForASAP = Boolean.parseBoolean(locationMetaData.getParamValue());
                }
                if (locationMetaData.getParamName().equals("branchOnlineForASAP")) {
                    branchOnlineForASAP = Boolean.parseBoolean(locationMetaData.getParamValue());
                }
                if (locationMetaData.getParamName().equals("nowBranchOpenForPreOrdering")) {
                    nowBranchOpenForPreOrdering = Boolean.parseBoolean(locationMetaData.getParamValue());
                }
                if (locationMetaData.getParamName().equals("branchOnlineForPreOrdering")) {
                    branchOnlineForPreOrdering = Boolean.parseBoolean(locationMetaData.getParamValue());
                }
            }
        }

        if (branch.isActive() && (!branch.isOffline() && !branch.isArchive())) {

            // ASAP takes priority. A branch open and online for both modes reports OPEN, not
            // PREORDER.
            if (nowBranchOpenForASAP && branchOnlineForASAP) {
                branchOpenForASAP = true;
                branchPreOrdering = false;
                branchClose = false;
            } else if (nowBranchOpenForPreOrdering && branchOnlineForPreOrdering) {
                branchOpenForASAP = false;
                branchPreOrdering = true;
                branchClose = false;
            } else if (!nowBranchOpenForASAP && !nowBranchOpenForPreOrdering) {
                branchOpenForASAP = false;
                branchPreOrdering = false;
                branchClose = true;
            }
        } else {
            // An inactive, offline or archived branch is not reported as CLOSE either, so every
            // check value returns false for it.
            branchOpenForASAP = false;
            branchPreOrdering = false;
            branchClose = false;
        }

        // Status names are matched case-sensitively. Any other value, such as "open", returns
        // false. checkStatus must not be null.
        if (checkStatus.equals("OPEN")) {
            return branchOpenForASAP;
        } else if (checkStatus.equals("PREORDER")) {
            return branchPreOrdering;
        } else if (checkStatus.equals("CLOSE")) {
            return branchClose;
        } else {
            return false;
        }
    }

    /**
     * This method will return true for every order type, if they are active or open (open for ASAP or Pre Order)
     *
     * @param branch
     * @param orderType
     * @return
     */
    public static boolean canOrderWithOrderType(Branch branch, String orderType, String checkStatus) {

        // nowAvailable, laterAvailable and availableAny start false and are only ever set true.
        // isClosed is set separately, so for one order type "NOW" and "CLOSE" cannot both be true,
        // while "NOW" and "LATER" can.
        boolean nowAvailable = false;
        boolean laterAvailable = false;
        boolean availableAny = false;
        boolean isClosed = false;

        boolean nowDeliveryOpenForASAP = false;
        boolean nowCollectionOpenForASAP = false;
        boolean nowCurbSideOpenForASAP = false;
        boolean nowCateringOpenForASAP = false;

        boolean deliveryOnlineForASAP = false;
        boolean collectionOnlineForASAP = false;
        boolean curbSideOnlineForASAP = false;
        boolean cateringOnlineForASAP = false;

        boolean nowDeliveryOpenForPreOrdering = false;
        boolean nowCollectionOpenForPreOrdering = false;
        boolean nowCurbSideOpenForPreOrdering = false;
        boolean nowCateringOpenForPreOrdering = false;

        boolean deliveryOnlineForPreOrdering = false;
        boolean collectionOnlineForPreOrdering = false;
        boolean curbSideOnlineForPreOrdering = false;
        boolean cateringOnlineForPreOrdering = false;

        // Each order type has its own four flags, following the same pattern as the branch-level
        // flags. Missing entries default to false, and the last duplicate wins.
        Collection<LocationMetaData> locationMetaDatas = branch.getLocationMetaDatas();
        if (locationMetaDatas != null) {
            for (LocationMetaData locationMetaData : locationMetaDatas) {

                if (locationMetaData.getParamName().equals("nowDeliveryOpenForASAP")) {
                    nowDeliveryOpenForASAP = Boolean.parseBoolean(locationMetaData.getParamValue());
                }
                if (locationMetaData.getParamName().equals("deliveryOnlineForASAP")) {
                    deliveryOnlineForASAP = Boolean.parseBoolean(locationMetaData.getParamValue());
                }
                if (locationMetaData.getParamName().equals("nowDeliveryOpenForPreOrdering")) {
                    nowDeliveryOpenForPreOrdering = Boolean.parseBoolean(locationMetaData.getParamValue());
                }
                if (locationMetaData.getParamName().equals("deliveryOnlineForPreOrdering")) {
                    deliveryOnlineForPreOrdering = Boolean.parseBoolean(locationMetaData.getParamValue());
                }

                if (locationMetaData.getParamName().equals("nowCollectionOpenForASAP")) {
                    nowCollectionOpenForASAP = Boolean.parseBoolean(locationMetaData.getParamValue());
                }
                if (locationMetaData.getParamName().equals("collectionOnlineForASAP")) {
                    collectionOnlineForASAP = Boolean.parseBoolean(locationMetaData.getParamValue());
                }
                if (locationMetaData.getParamName().equals("nowCollectionOpenForPreOrdering")) {
                    nowCollectionOpenForPreOrdering = Boolean.parseBoolean(locationMetaData.getParamValue());
                }
                if (locationMetaData.getParamName().equals("collectionOnlineForPreOrdering")) {
                    collectionOnlineForPreOrdering = Boolean.parseBoolean(locationMetaData.getParamValue());
                }

                if (locationMetaData.getParamName().equals("nowCurbSideOpenForASAP")) {
                    nowCurbSideOpenForASAP = Boolean.parseBoolean(locationMetaData.getParamValue());
                }
                if (locationMetaData.getParamName().equals("curbSideOnlineForASAP")) {
                    curbSideOnlineForASAP = Boolean.parseBoolean(locationMetaData.getParamValue());
                }
                if (locationMetaData.getParamName().equals("nowCurbSideOpenForPreOrdering")) {
                    nowCurbSideOpenForPreOrdering = Boolean.parseBoolean(locationMetaData.getParamValue());
                }
                if (locationMetaData.getParamName().equals("curbSideOnlineForPreOrdering")) {
                    curbSideOnlineForPreOrdering = Boolean.parseBoolean(locationMetaData.getParamValue());
                }

                if (locationMetaData.getParamName().equals("nowCateringOpenForASAP")) {
                    nowCateringOpenForASAP = Boolean.parseBoolean(locationMetaData.getParamValue());
                }
                if (locationMetaData.getParamName().equals("cateringOnlineForASAP")) {
                    cateringOnlineForASAP = Boolean.parseBoolean(locationMetaData.getParamValue());
                }
                if (locationMetaData.getParamName().equals("nowCateringOpenForPreOrdering")) {
                    nowCateringOpenForPreOrdering = Boolean.parseBoolean(locationMetaData.getParamValue());
                }
                if (locationMetaData.getParamName().equals("cateringOnlineForPreOrdering")) {
                    cateringOnlineForPreOrdering = Boolean.parseBoolean(locationMetaData.getParamValue());
                }
            }
        }

        // The switch on a String needs a non-null orderType. A value that matches no case,
        // including different casing, leaves every result false.
        switch (orderType) {
            case "DELIVERY":
                // A branch without services has none of this type, as in checkOrderTypeActive.
                if (branch.isActive() && (!branch.isOffline() && !branch.isArchive()) && branch.getServices() != null) {
                    for (Service service : branch.getServices()) {

                        // The flags are applied only when the branch has a service of this exact
                        // type. The service's own isActive is not checked here, unlike in
                        // checkOrderTypeActive. Extra services of the same type set the same
                        // values again.
                        if (service.getOrderType().equals("DELIVERY")) {
                            if (nowDeliveryOpenForASAP && deliveryOnlineForASAP) {
                                nowAvailable = true;
                                availableAny = true;
                            }
                            if (nowDeliveryOpenForPreOrdering && deliveryOnlineForPreOrdering) {
                                laterAvailable = true;
                                availableAny = true;
                            }
                            // Closed means neither "now open" flag is set for this type, whatever
                            // the online flags say. Example: nowDeliveryOpenForASAP true with
                            // deliveryOnlineForASAP false gives false for "NOW", "LATER" and
                            // "CLOSE" alike.
                            if (!nowDeliveryOpenForASAP && !nowDeliveryOpenForPreOrdering) {
                                isClosed = true;
                            }
                        }

                    }
                } else {
                    // For an unusable branch or a branch without services, every result stays
                    // false, so "CLOSE" also returns false.
                    nowAvailable = false;
                    laterAvailable = false;
                    isClosed = false;
                }
                break;
            case "COLLECTION":
                if (branch.isActive() && (!branch.isOffline() && !branch.isArchive()) && branch.getServices() != null) {
                    for (Service service : branch.getServices()) {

                        if (service.getOrderType().equals("COLLECTION")) {
                            if (nowCollectionOpenForASAP && collectionOnlineForASAP) {
                                nowAvailable = true;
                                availableAny = true;
                            }
                            if (nowCollectionOpenForPreOrdering && collectionOnlineForPreOrdering) {
                                laterAvailable = true;
                                availableAny = true;
                            }
                            if (!nowCollectionOpenForASAP && !nowCollectionOpenForPreOrdering) {
                                isClosed = true;
                            }
                        }

                    }
                } else {
                    nowAvailable = false;
                    laterAvailable = false;
                    isClosed = false;
                }
                break;
            case "CURB-SIDE":
                if (branch.isActive() && (!branch.isOffline() && !branch.isArchive()) && branch.getServices() != null) {
                    for (Service service : branch.getServices()) {

                        if (service.getOrderType().equals("CURB-SIDE")) {
                            if (nowCurbSideOpenForASAP && curbSideOnlineForASAP) {
                                nowAvailable = true;
                                availableAny = true;
                            }
                            if (nowCurbSideOpenForPreOrdering && curbSideOnlineForPreOrdering) {
                                laterAvailable = true;
                                availableAny = true;
                            }
                            if (!nowCurbSideOpenForASAP && !nowCurbSideOpenForPreOrdering) {
                                isClosed = true;
                            }
                        }

                    }
                } else {
                    nowAvailable = false;
                    laterAvailable = false;
                    isClosed = false;
                }
                break;

            case "CATERING":
                if (branch.isActive() && (!branch.isOffline() && !branch.isArchive()) && branch.getServices() != null) {
                    for (Service service : branch.getServices()) {

                        if (service.getOrderType().equals("CATERING")) {
                            if (nowCateringOpenForASAP && cateringOnlineForASAP) {
                                nowAvailable = true;
                                availableAny = true;
                            }
                            if (nowCateringOpenForPreOrdering && cateringOnlineForPreOrdering) {
                                laterAvailable = true;
                                availableAny = true;
                            }
                            if (!nowCateringOpenForASAP && !nowCateringOpenForPreOrdering) {
                                isClosed = true;
                            }
                        }

                    }
                } else {
                    nowAvailable = false;
                    laterAvailable = false;
                    isClosed = false;
                }
                break;
        }

        // Check values are matched case-sensitively. "AVAILABLE" is true when either the NOW or
        // the LATER condition was met, and any unknown value returns false.
        if (checkStatus.equals("NOW")) {
            return nowAvailable;
        } else if (checkStatus.equals("LATER")) {
            return laterAvailable;
        } else if (checkStatus.equals("AVAILABLE")) {
            return availableAny;
        } else if (checkStatus.equals("CLOSE")) {
            return isClosed;
        } else {
            return false;
        }


    }

}
