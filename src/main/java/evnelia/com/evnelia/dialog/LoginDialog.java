/*
 * Collects an email and password, checks that both are filled and that a mobile connection exists,
 * then authenticates on a background thread behind a progress dialog. On success it closes, passes
 * the customer to MainActivity's navigation, and, when opened from checkout, continues to
 * checkout. On failure it stays open and shows a toast. The create-account link hands over to
 * CreateAccountDialog and passes the checkout flag along.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.ordertiger.R;
import com.selnenix.core.model.Customer;
import com.selnenix.core.service.api.v1.CustomerService;
import com.selnenix.evnelia.util.Constants;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.CheckConnectInternet;

/**
 * Signs a customer in with email and password, or opens CreateAccountDialog for a new customer.
 * Shown with the tag "login", which CreateAccountDialog looks up to close it after a sign-up from
 * checkout.
 */
public class LoginDialog extends DialogFragment implements View.OnClickListener {

    private ImageView imgBack;
    private Button btnLogin;
    private TextView tvCreateAccount;
    private EditText edtEmail, edtPassword;
    private TextInputLayout tilEmail, tilPassword;
    private MainActivity activity;
    private CheckConnectInternet checkConnectInternet;
    private ProgressDialog mProgressBar;
    /**
     * False with the no-argument constructor; it decides both whether the create-account link
     * closes this dialog and whether a login goes on to checkout.
     */
    private boolean isCheckout = false;

    public LoginDialog() {
    }

    /**
     * From checkout, a successful login goes on to MainActivity.openCheckout().
     */
    public LoginDialog(boolean isCheckout) {
        this.isCheckout = isCheckout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog. The window exists by
        // onStart, so the animation is set here.
        if (getDialog() != null)
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws if the host is not MainActivity; company, branch and the navigation
        // update are read from it.
        activity = (MainActivity) getActivity();
        checkConnectInternet = new CheckConnectInternet(activity);
        View view = inflater.inflate(R.layout.dialog_login, container, false);
        imgBack = view.findViewById(R.id.img_back);
        btnLogin = view.findViewById(R.id.btn_login);
        tvCreateAccount = view.findViewById(R.id.tv_create_account);
        edtEmail = view.findViewById(R.id.edt_email);
        edtPassword = view.findViewById(R.id.edt_password);
        tilEmail = view.findViewById(R.id.text_input_email);
        tilPassword = view.findViewById(R.id.text_input_password);
        imgBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvCreateAccount.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            dismiss();
        } else if (view == tvCreateAccount) {
            // Shown on the activity's fragment manager, not the child one, so it survives this
            // dialog being dismissed.
            new CreateAccountDialog(activity.company, isCheckout).show(activity.getSupportFragmentManager(), "create_account");
            // From checkout this dialog stays open; CreateAccountDialog closes it by its tag after
            // the sign-up.
            if (!isCheckout) dismiss();
        } else if (view == btnLogin) {
            // Clears both errors first, so only the failure from this attempt is marked.
            tilEmail.setErrorEnabled(false);
            tilPassword.setErrorEnabled(false);
            if (edtEmail.getText().toString().trim().length() == 0) {
                tilEmail.setErrorEnabled(true);
                tilEmail.setError(getString(R.string.email_required));
            } else if (edtPassword.getText().toString().length() == 0) {
                tilPassword.setErrorEnabled(true);
                tilPassword.setError(getString(R.string.password_required));
            } else if (checkConnectInternet.checkMobileInternetConnect()) {
                login(edtEmail.getText().toString().trim(), edtPassword.getText().toString());
            } else {
                Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void login(final String email, final String password) {
        // The progress dialog cannot be dismissed with back, so the form stays covered until the
        // result arrives.
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getString(R.string.alert_login));
        mProgressBar.show();

        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());
        AsyncTask<Void, Void, Customer> async = new AsyncTask<Void, Void, Customer>() {
            @Override
            protected Customer doInBackground(Void... params) {
                try {
                    // A wrong email or password is answered with an error status, which throws.
                    return customerService.authenticateCustomer(email, password, Constants.COMPANY_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Wrong credentials and network failures both end here as null, so the user sees
                // the same login_fail message for either.
                return null;
            }

            @Override
            protected void onPostExecute(Customer result) {
                // Cancelled before branching, so the progress dialog is removed on both success
                // and failure.
                mProgressBar.cancel();
                if (result != null) {
                    // On success the dialog closes first; the toast then uses the activity's
                    // strings, and the customer is handed to the navigation update together with
                    // the activity's branch.
                    dismiss();
                    Toast.makeText(activity, activity.getString(R.string.login_success), Toast.LENGTH_LONG).show();
                    activity.updateNavigationViewIsLogin(activity.branch, result);
                    // Runs after updateNavigationViewIsLogin has been given the customer, and only
                    // when the dialog came from checkout.
                    if (isCheckout) activity.openCheckout();
                } else {
                    Toast.makeText(activity, getString(R.string.login_fail), Toast.LENGTH_LONG).show();
                }
            }
        };
        async.execute();
    }
}
