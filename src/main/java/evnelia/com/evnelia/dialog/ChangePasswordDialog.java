/*
 * Lets a logged-in customer change their password. The three input fields are checked locally, and
 * then the current and new passwords are sent to the customer service with the customer's id on a
 * background thread. The HTTP status code returned decides the result: success closes the dialog,
 * and any other code reports a wrong current password. A null result from an exception gives a
 * generic error toast.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.service.api.v1.CustomerService;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.ordertiger.R;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.CheckConnectInternet;

import zendesk.chat.ChatEngine;
import zendesk.messaging.MessagingActivity;

public class ChangePasswordDialog extends DialogFragment implements View.OnClickListener {
    private Button btnSave;
    private ImageView imgBack;
    private EditText edtCurrentPass, edtNewPass, edtCofirmPass;
    private TextInputLayout tilCurrentPass, tilNewPass, tilCofirmPass;
    /**
     * Filled from the inputs on each save tap and read later by the background task, so that task
     * sends the values from the tap that started it.
     */
    private String currentPass, newPass, confirmPass;
    private MainActivity activity;
    private Branch branch;
    private FrameLayout frTitle;
    private ProgressDialog mProgressBar;
    private CheckConnectInternet checkConnectInternet;

    /**
     * Only its id is used, as the target of the password update.
     */
    private Customer customer;

    /**
     * Used when the framework recreates the fragment; branch and customer are then null.
     */
    public ChangePasswordDialog() {
    }

    public ChangePasswordDialog(Branch branch, Customer customer) {
        this.branch = branch;
        this.customer = customer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        if (getDialog() == null){
            return;
        }

        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity)getActivity();
        checkConnectInternet = new CheckConnectInternet(activity);
        View view = inflater.inflate(R.layout.dialog_change_password, container, false);
        init(view);
        return view;
    }

    private void init(View view) {

        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        btnSave = (Button) view.findViewById(R.id.btn_save);

        edtCurrentPass = (EditText) view.findViewById(R.id.edt_current_pass);
        edtNewPass = (EditText) view.findViewById(R.id.edt_new_pass);
        edtCofirmPass = (EditText) view.findViewById(R.id.edt_confirm_pass);

        tilCurrentPass = (TextInputLayout) view.findViewById(R.id.text_input_current_pass);
        tilNewPass = (TextInputLayout) view.findViewById(R.id.text_input_new_pass);
        tilCofirmPass = (TextInputLayout) view.findViewById(R.id.text_input_confirm_pass);

        imgBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        FloatingActionButton fab =  (FloatingActionButton) view.findViewById(R.id.fab);
        // The chat button is made GONE; its listener opens Zendesk messaging only if it is shown
        // again.
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessagingActivity.builder()
                        .withEngines(ChatEngine.engine())
                        .show(activity);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == btnSave) {
            // Earlier error messages are cleared first, so only the rule that fails on this tap
            // shows an error.
            tilCurrentPass.setErrorEnabled(false);
            tilNewPass.setErrorEnabled(false);
            tilCofirmPass.setErrorEnabled(false);

            currentPass = edtCurrentPass.getText().toString();
            newPass = edtNewPass.getText().toString();
            confirmPass = edtCofirmPass.getText().toString();

            // Rules are checked in order, and only the first failure is shown: new password empty,
            // then shorter than 6 characters, then different from the confirmation. For example,
            // "abc12" has 5 characters and gets the length error even if the confirmation matches.
            // The current password is not checked locally; it is sent as typed.
            if (newPass.equals("")) {
                tilNewPass.setErrorEnabled(true);
                tilNewPass.setError(getString(R.string.newpassword_required));
            } else if (newPass.length() < 6) {
                tilNewPass.setErrorEnabled(true);
                tilNewPass.setError(getString(R.string.password_limitcharacters));
            } else if (!newPass.equals(confirmPass)) {
                tilCofirmPass.setErrorEnabled(true);
                tilCofirmPass.setError(getString(R.string.newpassword_retypedpassword_invalid));
            } else {
                updateCustomerPassword();
            }

        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then calls updateCustomerPassword off the
     * main thread using a new CustomerService with its own RestTemplate; any exception is printed
     * and becomes a null status.
     */
    private void updateCustomerPassword() {
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(getResources().getString(R.string.updating));
        mProgressBar.show();

        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    return customerService.updateCustomerPassword(currentPass, newPass, customer.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer statusCode) {
                // The progress dialog is cancelled before the isAdded check, so it closes even
                // when the fragment is gone and the result is ignored.
                mProgressBar.cancel();
                if (!isAdded()) return;
                if (statusCode != null) {
                    // Only 200 and 204 count as success; any other status is treated as a wrong
                    // current password.
                    if (statusCode == 200 || statusCode == 204) {
                        // The dialog is dismissed before the toast, and the toast uses
                        // getActivity, which still returns the host activity right after dismiss.
                        dismiss();
                        Toast.makeText(getActivity(), getString(R.string.updatepassword_submit_success), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.password_incorrect), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        };
        task.execute();
    }
}
