/*
 * Lets the user edit a customer's first name, last name, email and phone, and sends the changes to
 * the server. The customer is passed in as Gson JSON in the arguments, restored in onCreate, and
 * shown in the form built in onCreateView. Typing in the phone field keeps the country picker in
 * step with the number. Save runs checkValidate and then isPhoneNumberValid, which writes the
 * normalized digits into the phone field that updateUser then reads, so these calls must run in
 * that order. updateUser sends the edited customer on a background task, stores the reply in
 * shared preferences and refreshes the host activity.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.selnenix.core.model.Customer;
import com.selnenix.core.service.api.v1.CustomerService;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;
import com.ordertiger.R;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.util.Set;
import java.util.regex.Pattern;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.CheckConnectInternet;

import zendesk.chat.ChatEngine;
import zendesk.messaging.MessagingActivity;

/**
 * One onClick handles both the back image and the save button; it compares the clicked view by
 * identity.
 */
public class UserInfoDialog extends DialogFragment implements View.OnClickListener {

    private FrameLayout frTitle;
    private ImageView imgBack;
    private Button btnSave;
    private EditText edtFirstName, edtLastName, edtEmail, edtPhone;
    private TextInputLayout tilEmail, tilFirstName, tilLastName;
    /**
     * Filled only when Save is pressed; phone is written by isPhoneNumberValid as digits without a
     * leading plus.
     */
    private String firstName, lastName, email, phone;

    private ProgressDialog mProgressBar;
    private CountryCodePicker ccp;
    private CheckConnectInternet checkConnectInternet;

    private MainActivity activity;

    /**
     * Edited in place by updateUser before the request, so the new values stay on this object even
     * if the update fails.
     */
    private com.selnenix.core.model.Customer customer;

    private PhoneNumberUtil phoneNumberUtil;



    /**
     * The framework uses this constructor when it re-creates the fragment; customer is then null
     * here and is restored from the arguments in onCreate.
     */
    public UserInfoDialog() {
    }

    /**
     * The customer must be non-null. setUserInfo also calls toString on its first name, last name
     * and email, so those must be non-null too; the phone may be null. It is kept in the arguments
     * as Gson JSON, so the dialog the system re-creates shows it too.
     */
    public UserInfoDialog(com.selnenix.core.model.Customer mCustomer) {
        this.customer = mCustomer;
        Bundle args = new Bundle();
        args.putString("customer", new Gson().toJson(mCustomer));
        setArguments(args);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only restores from JSON when the field is empty, which happens after re-creation through
        // the no-argument constructor.
        if (customer == null && getArguments() != null)
            customer = new Gson().fromJson(getArguments().getString("customer"), com.selnenix.core.model.Customer.class);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The window exists by onStart. If the fragment is shown embedded rather than as a dialog,
     * getDialog is null and no animation is set.
     */
    @Override
    public void onStart() {
        super.onStart();
        //Set animation dialog
        if (getDialog() != null)
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        activity = (MainActivity) getActivity();
        // The cast in the line above requires the host to be MainActivity, or it throws
        // ClassCastException. The activity is kept for later toasts, the company locale and
        // setUserDetail.
        checkConnectInternet = new CheckConnectInternet(activity);
        // Created before init because init and the phone watcher use it straight away.
        phoneNumberUtil = PhoneNumberUtil.createInstance(activity);
        View view = inflater.inflate(R.layout.dialog_user_info, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        frTitle = view.findViewById(R.id.fr_title);
        imgBack = view.findViewById(R.id.img_back);
        btnSave = view.findViewById(R.id.btn_save);
        edtFirstName = view.findViewById(R.id.edt_first_name);
        edtLastName = view.findViewById(R.id.edt_last_name);
        edtEmail = view.findViewById(R.id.edt_email);
        edtPhone = view.findViewById(R.id.edt_phone);
        tilEmail = view.findViewById(R.id.text_input_email);
        tilFirstName = view.findViewById(R.id.text_input_first_name);
        tilLastName = view.findViewById(R.id.text_input_last_name);
        ccp = view.findViewById(R.id.ccp);

        imgBack.setOnClickListener(this);

        btnSave.setOnClickListener(this);

        // For a stored number starting with "+", the picker country comes from the number itself.
        // Otherwise it falls back to the company locale's country, if one is set. A leading "++"
        // is collapsed, so "++447911123456" becomes "+447911123456".
        if(customer.getPhone() != null && customer.getPhone().startsWith("+")){
            try {
                String phone = "";
                if (customer.getPhone().startsWith("++")) {
                    phone = customer.getPhone().replace("++", "+");
                }else if (customer.getPhone().startsWith("+")) {
                    phone = customer.getPhone();
                }
                else {
                    phone = "+" + customer.getPhone();
                }

                // Each supported region where the number is possible and valid is applied in turn.
                // The loop does not stop, so when more than one region fits, the one reached last
                // in the set's iteration order stays selected.
                Set<String> regions = phoneNumberUtil.getSupportedRegions();
                for (String region : regions) {
                    if (phoneNumberUtil.isPossibleNumber(phone, region)) {
                        Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(
                                phone, region);
                        if (phoneNumberUtil.isValidNumberForRegion(phoneNumber, region)) {
                            ccp.setCountryForNameCode(region);
                        }
                    }
                }

            } catch (NumberParseException e) {
                // A parse failure only prints the trace and leaves the picker on its default
                // country.
                e.printStackTrace();
            }
        } else {
            if (activity.company != null && activity.company.getCompanyLocale() != null && activity.company.getCompanyLocale().getCountry() != null)
                ccp.setCountryForNameCode(activity.company.getCompanyLocale().getCountry());
        }

        edtPhone.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(
                    Editable s
            ) {

            }

            public void beforeTextChanged(
                    CharSequence s, int start,
                    int count, int after
            ) {
            }

            public void onTextChanged(
                    CharSequence s, int start,
                    int before, int count
            ) {
                // An empty field leaves the picker unchanged. Any other text is made international
                // the same way as in init, so typing "447911123456" is tried as "+447911123456".
                if (s.length() > 0) {
                    try {
                        String phone = "";
                        if (s.toString().startsWith("++")) {
                            phone = s.toString().replace("++", "+");
                        }else if (s.toString().startsWith("+")) {
                            phone = s.toString();
                        }
                        else {
                            phone = "+" + s.toString();
                        }

                        Set<String> regions = phoneNumberUtil.getSupportedRegions();
                        for (String region : regions) {
                            if (phoneNumberUtil.isPossibleNumber(phone, region)) {
                                Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(
                                        phone, region);
                                if (phoneNumberUtil.isValidNumberForRegion(phoneNumber, region)) {
                                    ccp.setCountryForNameCode(region);
                                }
                            }
                        }

                    } catch (NumberParseException e) {
                        // A number that does not parse yet, such as a partly typed one, just
                        // prints the trace; the picker keeps its last country.
                        e.printStackTrace();
                    }
                }
            }
        });

        // Runs after the watcher is attached, so setting the stored phone text also fires
        // onTextChanged and selects the picker country a second time.
        setUserInfo();

        // The button starts hidden; its listener opens the messaging screen with the chat engine,
        // hosted by the activity.
        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessagingActivity.builder().withEngines(ChatEngine.engine()).show(activity);
            }
        });
    }

    /**
     * Returns true when the phone, once made international, is valid for some supported region. On
     * success it also stores the country code followed by the national number in the phone field,
     * with no plus. If it is invalid, or a NumberParseException is caught, it returns false and
     * leaves the phone field unchanged.
     */
    public boolean isPhoneNumberValid(String phone, Integer countryCode) {
        boolean isValid = false;

        try {
            // replace collapses every "++", not just the leading one.
            if (phone.startsWith("++")) {
                phone = phone.replace("++", "+");
            }else if (!phone.startsWith("+")) {
                // Digits that already begin with the selected calling code are treated as
                // international unless they are a valid national number. With code 44,
                // "447911123456" becomes "+447911123456", while "7911123456" gets the code
                // prepended and gives the same result; with code 39 the mobile "3931234567"
                // becomes "+393931234567".
                if (phone.startsWith(countryCode.toString()) && !isPhoneNumberValid("+" + countryCode + phone, countryCode)) {
                    phone = "+" + phone;
                } else
                    phone = "+" + countryCode + phone;
            }

            // Stops at the first region where the number is both possible and valid.
            Set<String> regions = phoneNumberUtil.getSupportedRegions();
            for (String region : regions) {
                if (phoneNumberUtil.isPossibleNumber(phone, region)) {
                    Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(
                            phone, region);
                    if (phoneNumberUtil.isValidNumberForRegion(phoneNumber, region)) {
                        isValid = true;
                        // For "+447911123456" the country code is 44 and the national number is
                        // 7911123456, giving "447911123456".
                        this.phone = "" + phoneNumber.getCountryCode() + phoneNumber.getNationalNumber();
                        break;
                    }
                }
            }

        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown" + "NumberParseException was throw: " + e.toString());
        }
        return isValid;
    }


    private void setUserInfo() {
        edtFirstName.setText(customer.getFirstName().toString());
        edtLastName.setText(customer.getLastName().toString());
        edtEmail.setText(customer.getEmail().toString());
        // A null phone is shown as an empty field.
        edtPhone.setText(customer.getPhone() != null ? customer.getPhone().toString() : "");

    }

    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            dismiss();
        } else if (view == btnSave) {

            //reset all error
            resetTextInputLayout();
            if(checkValidate()) {
                firstName = edtFirstName.getText().toString();
                lastName = edtLastName.getText().toString();
                email = edtEmail.getText().toString();

                // Only reached when the phone field is non-empty, because checkValidate rejects an
                // empty phone. The picker's calling code, for example 44, is boxed into the
                // Integer parameter.
                boolean valid = isPhoneNumberValid(edtPhone.getText().toString(), ccp.getSelectedCountryCodeAsInt());
                if (valid) {
                    // The update is sent only with a connection. Without one, a toast is shown and
                    // the entered values stay in the form.
                    if (checkConnectInternet.checkMobileInternetConnect()) {
                        updateUser();
                    } else {
                        Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                } else {
                    edtPhone.requestFocus();
                    edtPhone.setError(getString(R.string.phone_invalid));
                }
            }
        }
    }


    private void resetTextInputLayout(){
        tilEmail.setErrorEnabled(false);
        tilFirstName.setErrorEnabled(false);
        tilLastName.setErrorEnabled(false);
    }

    /**
     * Checks run in a fixed order and return at the first failure, so only one error shows at a
     * time. The email must match Android's EMAIL_ADDRESS pattern.
     */
    private boolean checkValidate() {
        //init pattern email
        Pattern pattern = android.util.Patterns.EMAIL_ADDRESS;
        //check data valid
        if (edtFirstName.length() < 1) {
            tilFirstName.setErrorEnabled(true);
            tilFirstName.setError(getString(R.string.firstname_required));
            return false;
        } else if (edtLastName.length() < 1) {
            tilLastName.setErrorEnabled(true);
            tilLastName.setError(getString(R.string.lastname_required));
            return false;
        } else if (edtEmail.getText().toString().length() == 0) {
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.email2_required));
            return false;
        } else if (!pattern.matcher(edtEmail.getText().toString()).matches()) {
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.emailValid_required));
            return false;
        } else if (edtPhone.length() == 0) {
            edtPhone.requestFocus();
            edtPhone.setError(getString(R.string.phone_required));
            return false;
        }
        return true;
    }

    /**
     * Requires a successful isPhoneNumberValid call beforehand; the phone field is null until one
     * succeeds, and updateUser is only called after one.
     */
    private void updateUser(){
        customer.setFirstName(firstName);
        customer.setLastName(lastName);
        customer.setEmail(email);
        // The stored digits lack a plus, so "447911123456" is saved as "+447911123456".
        customer.setPhone(phone.startsWith("+") ? phone:"+"+phone);
        mProgressBar = new ProgressDialog(getActivity());
        // Cannot be cancelled, so the user cannot get around it while the request is running.
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.updating));
        mProgressBar.show();

        CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());
        AsyncTask<Void, Void, com.selnenix.core.model.Customer> asyncTask = new AsyncTask<Void, Void, com.selnenix.core.model.Customer>() {

            @Override
            protected com.selnenix.core.model.Customer doInBackground(Void... voids) {
                com.selnenix.core.model.Customer response = null;
                try {
                    // Any exception, including a network or HTTP error, is caught and leaves the
                    // response null; onPostExecute then reports failure.
                    response = customerService.updateCustomerProfile(customer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(com.selnenix.core.model.Customer response) {
                if (response != null) {
                    // The reply is stored before the isAdded check, so it is saved even if the
                    // fragment has been detached in the meantime.
                    saveSharedPreferences(response);
                    mProgressBar.cancel();
                    // Dismissing, getString and the toast need an attached fragment, so a detached
                    // one stops here after the progress dialog is closed.
                    if (!isAdded()) return;
                    dismiss();
                    // Called after the reply is saved, so the activity can show the new details.
                    activity.setUserDetail();
                    Toast.makeText(getActivity(), getString(R.string.myaccount_submit_success), Toast.LENGTH_LONG).show();

                } else {
                    mProgressBar.cancel();
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(), getResources().getString(R.string.update_error), Toast.LENGTH_LONG).show();
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * Stores the server's reply as Gson JSON under the key "customer" in the default shared
     * preferences. commit writes synchronously, and here it runs on the UI thread because it is
     * called from onPostExecute.
     */
    private void saveSharedPreferences(com.selnenix.core.model.Customer response) {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(response);
        editor.putString("customer", json);
        editor.commit();
    }
}
