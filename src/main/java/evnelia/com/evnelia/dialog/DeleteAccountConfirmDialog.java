/*
 * Confirms account deletion with the customer's password. The delete button only checks that the
 * field is non-empty; deleteCustomer then sends the password and the customer id from a background
 * task. Back on the main thread the returned status code decides the outcome: null for a failed
 * call, 200 or 204 for success, and any other code is reported as a wrong password.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.ordertiger.R;
import com.selnenix.core.model.Customer;
import com.selnenix.core.service.api.v1.CustomerService;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;

/**
 * Asks for the password and deletes the account; on success the app is logged out and
 * DeleteAccountDialog, which showed this one on its child manager, is closed as well.
 */
public class DeleteAccountConfirmDialog extends DialogFragment implements View.OnClickListener {

    private Button btnCancel, btnDelete;
    private EditText edtPassword;
    private TextInputLayout tilPassword;
    private MainActivity activity;
    private ProgressDialog mProgressBar;
    private Customer customer;

    public DeleteAccountConfirmDialog() {
    }

    /**
     * The customer must not be null; its id is read on the background thread when deletion starts.
     */
    public DeleteAccountConfirmDialog(Customer customer) {
        this.customer = customer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_delete_account_confirm, container, false);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnDelete = view.findViewById(R.id.btn_delete);
        edtPassword = view.findViewById(R.id.edt_password);
        tilPassword = view.findViewById(R.id.text_input_password);
        btnCancel.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view == btnCancel) {
            dismiss();
        } else if (view == btnDelete) {
            // An earlier error is cleared first, so a corrected entry does not keep the old
            // message.
            tilPassword.setErrorEnabled(false);
            // Only emptiness is checked; a password of spaces is sent as entered.
            if (edtPassword.getText().toString().length() == 0) {
                tilPassword.setErrorEnabled(true);
                tilPassword.setError(getString(R.string.password_required));
            } else {
                deleteCustomer(edtPassword.getText().toString());
            }
        }
    }

    private void deleteCustomer(final String password) {
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getString(R.string.deleting_account));
        mProgressBar.show();

        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    // The service returns the HTTP status code; any exception makes the task
                    // return null.
                    return customerService.deleteCustomer(password, customer.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer statusCode) {
                mProgressBar.cancel();
                // Null comes only from an exception in doInBackground, so it is reported as a
                // general update error.
                if (statusCode == null) {
                    Toast.makeText(activity, getString(R.string.update_error), Toast.LENGTH_LONG).show();
                } else if (statusCode == 200 || statusCode == 204) {
                    // Logged out: the kept customer is dropped and MainActivity re-reads it.
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("customer").commit();
                    activity.setUserDetail();
                    Toast.makeText(activity, activity.getString(R.string.delete_account_success), Toast.LENGTH_LONG).show();
                    // Closing the parent DialogFragment also removes this child dialog; when there
                    // is no such parent, only this dialog closes.
                    Fragment parent = getParentFragment();
                    if (parent instanceof DialogFragment) ((DialogFragment) parent).dismiss();
                    else dismiss();
                } else {
                    // Any other code, for example 401 or 500, gets the same incorrect-password
                    // message.
                    Toast.makeText(activity, getString(R.string.password_incorrect), Toast.LENGTH_LONG).show();
                }
            }
        };
        task.execute();
    }
}
