/*
 * Runs the sign-up dialog: it collects email, password, names and phone, checks them, then creates
 * a MEMBER customer through a chain of background requests. Submit leads through checkValidate and
 * isPhoneNumberValid to createAccount, which fetches the company's first branch.
 * createCustomer(Branch) then builds the customer, checkEmailAlready looks up the email and
 * createCustomer() posts the customer. Each step starts the next from onPostExecute; they share
 * the branch, customer and phoneNumber fields and one progress dialog, which every ending path
 * cancels. Success mails the registration details, updates the activity's login state and, in
 * checkout mode, opens checkout.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.LanguageLocale;
import com.selnenix.core.service.BranchService;
import com.selnenix.core.service.EmailSenderService;
import com.selnenix.core.service.api.v1.CustomerService;
import com.selnenix.core.util.DateUtil;
import com.selnenix.evnelia.util.Constants;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hbb20.CountryCodePicker;
import com.ordertiger.R;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Locale;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

import zendesk.chat.ChatEngine;
import zendesk.messaging.MessagingActivity;

/**
 * Serves as its own click listener; onClick tells the controls apart by comparing the clicked view
 * with the stored fields.
 */
public class CreateAccountDialog extends DialogFragment implements View.OnClickListener {

    private FrameLayout frTitle;
    private ImageView imgBack;
    private Button btnSubmit;
    private EditText edtEmail;
    private EditText edtPassword;
    private EditText edtFirstName;
    private EditText edtLastName;
    private EditText edtPhone;
    private SwitchCompat swEmail;
    private SwitchCompat swSMS;
    private TextInputLayout tilEmail;
    private TextInputLayout tilPassword;
    private TextInputLayout tilFirstName;
    private TextInputLayout tilLastName;
    private PhoneNumberUtil phoneNumberUtil;
    private TextView tvTermsConditions;
    private TextView tvPrivacyPolicy;
    private TextView tvAnd;
    private TextView tvSpace;
    private TextView tvSpace2;
    private TextView tvCookiesPolicy;
    private CountryCodePicker ccp;
    /**
     * When true, a successful sign-up also closes the fragment tagged "login" and opens checkout.
     */
    private boolean isCheckout = false;
    /**
     * Set by sendRegisterToMail from the customer's language and country, and null when either is
     * missing or empty.
     */
    private Locale localeSendMail = null;
    private CheckConnectInternet checkConnectInternet;
    private MainActivity activity;
    private ProgressDialog mProgressBar;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Company company;
    /**
     * Holds the customer found by the email lookup; staying null means the email is free.
     */
    private Customer customer_;
    /**
     * The customer built by createCustomer(Branch), later posted by createCustomer() and used for
     * the registration email.
     */
    private Customer customer;
    private Branch branch;
    /**
     * Written by isPhoneNumberValid as country code digits followed by the national number with no
     * plus, e.g. "442071234567"; createCustomer(Branch) adds the plus back.
     */
    private String phoneNumber = "";

    /**
     * Used when the framework recreates the fragment; company then stays null and isCheckout
     * false, so there is no picker preselection or company language match.
     */
    public CreateAccountDialog() {
    }

    public CreateAccountDialog(Company company, boolean isCheckout) {
        this.company = company;
        this.isCheckout = isCheckout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate because the style must be set before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog has started; the check skips the case where the
        // fragment shows no dialog.
        if (getDialog() != null)
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be a MainActivity, since later steps use its languageCountry,
        // updateNavigationViewIsLogin and openCheckout.
        activity = (MainActivity) getActivity();
        checkConnectInternet = new CheckConnectInternet(activity);
        // Shared by the phone text watcher and isPhoneNumberValid.
        phoneNumberUtil = PhoneNumberUtil.createInstance(activity);
        if (activity != null) {
            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        }
        final View view = inflater.inflate(R.layout.dialog_create_account, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        frTitle = view.findViewById(R.id.fr_title);
        imgBack = view.findViewById(R.id.img_back);
        btnSubmit = view.findViewById(R.id.btn_submit);
        edtEmail = view.findViewById(R.id.edt_email);
        edtPassword = view.findViewById(R.id.edt_password);
        edtFirstName = view.findViewById(R.id.edt_first_name);
        edtLastName = view.findViewById(R.id.edt_last_name);
        edtPhone = view.findViewById(R.id.edt_phone);
        swEmail = view.findViewById(R.id.sw_email);
        swSMS = view.findViewById(R.id.sw_sms);
        tilEmail = view.findViewById(R.id.text_input_email);
        tilPassword = view.findViewById(R.id.text_input_password);
        tilFirstName = view.findViewById(R.id.text_input_first_name);
        tilLastName = view.findViewById(R.id.text_input_last_name);
        ccp = view.findViewById(R.id.ccp);
        tvTermsConditions = view.findViewById(R.id.tv_terms_conditions);
        tvPrivacyPolicy = view.findViewById(R.id.tv_privacy_policy);
        tvAnd = view.findViewById(R.id.tv_and);
        tvSpace = view.findViewById(R.id.tv_space);
        tvSpace2 = view.findViewById(R.id.tv_space2);
        tvCookiesPolicy = view.findViewById(R.id.tv_cookies_policy);

        // Joins two string resources and colours the terms phrase with an HTML font tag; the whole
        // TextView is the click target for the terms dialog.
        tvTermsConditions.setText(Html.fromHtml(activity.getResources().getString(R.string.by_continuing) + " <font color='#6faffa'>" + activity.getResources().getString(R.string.terms_conditions) + "</font>."));

        imgBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tvTermsConditions.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this);
        tvCookiesPolicy.setOnClickListener(this);

        // The chat button is hidden; its listener would open the messaging screen with the chat
        // engine.
        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessagingActivity.builder()
                        .withEngines(ChatEngine.engine())
                        .show(activity);
            }
        });

        // Preselects the picker with the company's country code before the user types anything.
        if (company != null && company.getCompanyLocale() != null && company.getCompanyLocale().getCountry() != null)
            ccp.setCountryForNameCode(company.getCompanyLocale().getCountry());

        // Moves the country picker to match what is typed, treating the text as an international
        // number.
        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    try {
                        String phoneNumber = "";
                        // "++44..." becomes "+44...", and "44..." becomes "+44...".
                        if (s.toString().startsWith("++")) {
                            phoneNumber = s.toString().replace("++", "+");
                        } else if (s.toString().startsWith("+")) {
                            phoneNumber = s.toString();
                        } else {
                            phoneNumber = "+" + s.toString();
                        }
                        // There is no break, so when several regions accept the number, the last
                        // one in the iteration order is the one the picker ends on.
                        for (String iso : phoneNumberUtil.getSupportedRegions()) {
                            if (phoneNumberUtil.isPossibleNumber(phoneNumber, iso)) {
                                Phonenumber.PhoneNumber pn = phoneNumberUtil.parse(phoneNumber, iso);
                                if (phoneNumberUtil.isValidNumberForRegion(pn, iso))
                                    ccp.setCountryForNameCode(iso);
                            }
                        }
                    } catch (NumberParseException e) {
                        // On a parse failure the exception is only printed and the picker keeps
                        // its current country.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Returns true at the first supported region in which the normalised number is valid, and as a
     * side effect stores it in phoneNumber for createCustomer(Branch).
     */
    public boolean isPhoneNumberValid(String number, Integer countryCode) {
        try {
            String phone = "";
            if (number.startsWith("++")) {
                phone = number.replace("++", "+");
            } else if (number.startsWith("+")) {
                phone = number;
            } else {
                // A number already starting with the picker's code gets only a plus unless it is
                // a valid national number; otherwise the code is prepended. With code 44,
                // "4420..." stays "+4420..." and "20..." becomes "+4420..."; with code 39 the
                // mobile "393..." becomes "+39393...".
                if (number.startsWith(countryCode.toString()) && !isPhoneNumberValid("+" + countryCode + number, countryCode)) {
                    phone = "+" +number;
                } else {
                    phone = "+" +countryCode + number;
                }
            }
            // Checking isPossibleNumber first keeps parse and the full validity check to regions
            // whose length rules fit.
            for (String iso : phoneNumberUtil.getSupportedRegions()) {
                if (phoneNumberUtil.isPossibleNumber(phone, iso)) {
                    Phonenumber.PhoneNumber pn = phoneNumberUtil.parse(phone, iso);
                    if (phoneNumberUtil.isValidNumberForRegion(pn, iso)) {
                        // "+44 20 7123 4567" parses to country code 44 and national number
                        // 2071234567, stored as "442071234567".
                        phoneNumber = pn.getCountryCode() + "" + pn.getNationalNumber();
                        return true;
                    }
                }
            }
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrownNumberParseException was throw: " + e.toString());
        }
        // Reached when no region validates or parsing fails; phoneNumber then keeps whatever an
        // earlier call stored.
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            dismiss();
        } else if (view == btnSubmit) {
            // Clears errors from the last attempt so only the current first failure is shown.
            resetTextInputLayout();
            if (checkValidate()) {
                // The phone check runs only after every field is filled; its error goes on the
                // EditText itself, which has no TextInputLayout.
                if (isPhoneNumberValid(edtPhone.getText().toString(), ccp.getSelectedCountryCodeAsInt())) {
                    // Connectivity is checked before the network chain so offline users get a
                    // message instead of a failed request.
                    if (checkConnectInternet.checkMobileInternetConnect())
                        createAccount();
                    else
                        Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    edtPhone.requestFocus();
                    edtPhone.setError(getString(R.string.phone_invalid));
                }
            }
        } else if (view == tvTermsConditions) {
            // The argument selects the text shown: 1 for terms, 2 for privacy policy, 3 for
            // cookies policy; each opens as a child dialog.
            PrivacyTermsDetailDialog privacyTermsDetailDialog = new PrivacyTermsDetailDialog(1);
            privacyTermsDetailDialog.show(getChildFragmentManager(), "");
        } else if (view == tvPrivacyPolicy) {
            PrivacyTermsDetailDialog privacyTermsDetailDialog = new PrivacyTermsDetailDialog(2);
            privacyTermsDetailDialog.show(getChildFragmentManager(), "");
        } else if (view == tvCookiesPolicy) {
            PrivacyTermsDetailDialog privacyTermsDetailDialog = new PrivacyTermsDetailDialog(3);
            privacyTermsDetailDialog.show(getChildFragmentManager(), "");
        }
    }

    private void createAccount() {
        // The progress dialog cannot be cancelled by the user and stays up across all chained
        // requests until one of them ends the chain.
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(activity.getResources().getString(R.string.alert_create_account));
        mProgressBar.show();

        final BranchService branchService = new BranchService();
        // Each service gets its own RestTemplate for its request.
        branchService.setRestTemplate(new RestTemplate());

        AsyncTask<Void, Void, Collection<Branch>> async = new AsyncTask<Void, Void, Collection<Branch>>() {
            @Override
            protected Collection<Branch> doInBackground(Void... params) {
                try {
                    // Constants.COMPANY_ID is fixed here and must match the id set on the customer and
                    // used in the email lookup.
                    return branchService.findFirstBranchByCompanyId(Constants.COMPANY_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception turns into null, which onPostExecute reports as a response error.
                return null;
            }

            @Override
            protected void onPostExecute(Collection<Branch> result) {
                // Once the dialog is gone (closed or rotated away) the chain stops here and ends
                // its progress.
                if (!isAdded()) {
                    mProgressBar.cancel();
                    return;
                }
                if (result != null && result.size() > 0) {
                    // Only the first branch in the collection's iteration order is used.
                    createCustomer((Branch) result.toArray()[0]);
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }

        };
        async.execute();
    }

    private void createCustomer(Branch branch) {
        // Kept for the registration time zone, the login update and the registration email later
        // in the chain.
        this.branch = branch;
        Customer customer = new Customer();
        customer.setFirstName(edtFirstName.getText().toString());
        customer.setLastName(edtLastName.getText().toString());
        // Whitespace is stripped as in checkValidate, so the stored email is the one that was
        // validated.
        customer.setEmail(edtEmail.getText().toString().replaceAll("\\s", ""));
        customer.setPassword(edtPassword.getText().toString());
        customer.setSalt("");
        customer.setPhone(phoneNumber.startsWith("+") ? phoneNumber : "+" + phoneNumber);
        customer.setPromotionSms(swSMS.isChecked());
        customer.setPromotionEmail(swEmail.isChecked());
        customer.setIpAddress(getLocalIpAddress());
        // The registration date is taken in the branch's time zone.
        customer.setRegistrationDate(DateUtil.getCurrentDate(branch.getTimeZone()));
        customer.setCompanyId(Constants.COMPANY_ID);
        customer.setBranchId(branch.getId());
        customer.setCustomerType("MEMBER");
        // A set languageCountry such as "en_GB" is matched against each locale as language + "_" +
        // country; the first match wins, and with no match country and language stay unset.
        if (!activity.languageCountry.equals("")) {
            if (company != null && company.getLanguageLocales() != null) {
                for (int i = 0; i < company.getLanguageLocales().size(); i++) {
                    LanguageLocale lang = (LanguageLocale) company.getLanguageLocales().toArray()[i];
                    if ((lang.getLanguage() + "_" + lang.getCountry()).equals(activity.languageCountry)) {
                        customer.setCountry(lang.getCountry());
                        customer.setLanguage(lang.getLanguage());
                        break;
                    }
                }
            }
        } else {
            // Without a chosen language, the company's default locale supplies the customer's
            // country and language.
            if (company != null && company.getLanguageLocales() != null) {
                for (int i = 0; i < company.getLanguageLocales().size(); i++) {
                    LanguageLocale lang = (LanguageLocale) company.getLanguageLocales().toArray()[i];
                    if (lang.getIsDefault()) {
                        customer.setCountry(lang.getCountry());
                        customer.setLanguage(lang.getLanguage());
                        break;
                    }
                }
            }
        }
        // Next step: the customer is only created if its email is not already registered.
        checkEmailAlready(customer);
    }

    private void checkEmailAlready(Customer customer) {
        this.customer = customer;
        // Reset so a result from an earlier submit cannot mark this email as taken.
        customer_ = null;
        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());

        AsyncTask<Void, Void, Collection<Customer>> async = new AsyncTask<Void, Void, Collection<Customer>>() {

            @Override
            protected Collection<Customer> doInBackground(Void... params) {
                try {
                    // Looks up at most one MEMBER with this email in the app's company; any result means
                    // the email is taken.
                    return customerService.findCustomers(false, 0, 1, customer.getEmail(), "MEMBER", Constants.COMPANY_ID, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Collection<Customer> result) {
                if (!isAdded()) {
                    mProgressBar.cancel();
                    return;
                }
                // A null result means the request failed, which is reported differently from an
                // empty result, where the email is free.
                if (result != null) {
                    if (result.size() > 0)
                        customer_ = result.iterator().next();
                    if (customer_ != null) {
                        mProgressBar.cancel();
                        Toast.makeText(getActivity(), activity.getResources().getString(R.string.alert_email_exists), Toast.LENGTH_LONG).show();
                    } else {
                        createCustomer();
                    }
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                }
            }

        };
        async.execute();
    }

    /**
     * Posts the customer field prepared by createCustomer(Branch) and checked by
     * checkEmailAlready.
     */
    private void createCustomer() {
        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());

        AsyncTask<Void, Void, Customer> async = new AsyncTask<Void, Void, Customer>() {
            @Override
            protected Customer doInBackground(Void... params) {
                try {
                    return customerService.createCustomer(customer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Customer result) {
                if (!isAdded()) {
                    mProgressBar.cancel();
                    return;
                }
                if (result != null) {
                    // The dialog is dismissed first; the email, toast and login update still run
                    // from this object's fields and the stored activity.
                    dismiss();
                    sendRegisterToMail();
                    Toast.makeText(getActivity(), activity.getResources().getString(R.string.create_account_success), Toast.LENGTH_LONG).show();
                    activity.updateNavigationViewIsLogin(branch, result);
                    // In checkout mode the login dialog under this one is closed so that checkout
                    // opens without it.
                    if (isCheckout) {
                        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("login");
                        if (fragment != null) {
                            DialogFragment newFrag = (DialogFragment) fragment;
                            newFrag.dismiss();
                        }
                        activity.openCheckout();
                    }
                } else {
                    // On failure the dialog stays open with its inputs, so the user can submit
                    // again.
                    Toast.makeText(getActivity(), activity.getResources().getString(R.string.create_account_fail), Toast.LENGTH_LONG).show();
                }
                // Runs on both the success and failure paths, ending the progress shown since
                // createAccount.
                mProgressBar.cancel();
            }

        };
        async.execute();
    }

    /**
     * Sends the registration email in the background; errors are only printed and nothing waits
     * for the result.
     */
    private void sendRegisterToMail() {
        if (customer.getCountry() != null && customer.getLanguage() != null && !customer.getCountry().equals("") && !customer.getLanguage().equals(""))
            localeSendMail = new Locale(customer.getLanguage(), customer.getCountry());
        else localeSendMail = null;
        final EmailSenderService emailSenderService = new EmailSenderService();
        emailSenderService.setRestTemplate(new RestTemplate());

        AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    emailSenderService.sendRegisterDetailsToCustomer(customer, company, branch, localeSendMail != null ? localeSendMail : Util.getCompanyLocale(company));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }

        };
        async.execute();
    }

    /**
     * Returns the first non-loopback address of any interface, IPv4 or IPv6 depending on
     * enumeration order, or null if there is none or on SocketException.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        // Returns at the first match.
                        String ip = inetAddress.getHostAddress();
                        Log.i(getClass().getSimpleName(), "***** IP=" + ip);
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(getClass().getSimpleName(), ex.toString());
        }
        return null;
    }

    /**
     * Only the four TextInputLayouts are reset; the phone error is set on the EditText and is not
     * cleared here.
     */
    private void resetTextInputLayout() {
        tilEmail.setErrorEnabled(false);
        tilPassword.setErrorEnabled(false);
        tilFirstName.setErrorEnabled(false);
        tilLastName.setErrorEnabled(false);
    }

    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Checks email, password, first name, last name and phone in that order and stops at the first
     * failure, so only one error shows at a time.
     */
    private boolean checkValidate() {
        final java.util.regex.Pattern patternEmail = Patterns.EMAIL_ADDRESS;
        if (edtEmail.getText().toString().length() == 0) {
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.email_required));
            return false;
        } else if (!isValidEmailAddress(edtEmail.getText().toString().replaceAll("\\s", ""))) {
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.emailValid_required));
            return false;
        } else if (edtPassword.getText().toString().length() == 0) {
            tilPassword.setErrorEnabled(true);
            tilPassword.setError(getString(R.string.password_required));
            return false;
        } else if (edtFirstName.length() < 1) {
            tilFirstName.setErrorEnabled(true);
            tilFirstName.setError(getString(R.string.firstname_required));
            return false;
        } else if (edtLastName.length() < 1) {
            tilLastName.setErrorEnabled(true);
            tilLastName.setError(getString(R.string.lastname_required));
            return false;
        } else if (edtPhone.length() == 0) {
            edtPhone.requestFocus();
            edtPhone.setError(getString(R.string.phone_required));
            return false;
        }
        return true;
    }

    /**
     * Logs an app event for completed registration, carrying the given registration method as a
     * parameter.
     */
    private void logCompleteRegistrationEvent(String registrationMethod) {

        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);

    }

    /**
     * Logs a Firebase sign-up event with method "Email"; nothing is logged when no analytics
     * instance was obtained in onCreateView.
     */
    private void logSignUpFirebaseEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("sign_up_method", "Email");
        if (mFirebaseAnalytics != null)
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);

    }

}
