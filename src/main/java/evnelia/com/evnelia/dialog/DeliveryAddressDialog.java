/*
 * Shows the customer's delivery addresses and lets the user pick one or add a new one. Picking a
 * row and adding an address both report their result by index through ChooseAddressListener and
 * then close the dialog. Adding checks the form, posts the new address from a background task and,
 * on success, appends the address the server returned to the customer's list before choosing it.
 * The static instances list holds each dialog from onCreate until onDestroy.
 */
package evnelia.com.evnelia.dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.selnenix.core.model.Address;
import com.selnenix.core.model.AddressField;
import com.selnenix.core.model.Customer;
import com.selnenix.core.service.api.v1.AddressService;
import com.ordertiger.R;

import org.springframework.web.client.RestTemplate;

import java.util.ArrayList;
import java.util.List;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.ChooseAddressListener;

/**
 * The customer's delivery addresses (the list the checkout loaded), with a form to add one.
 * Choosing or adding an address goes through ChooseAddressListener, by its index in
 * customer.getAddresses().
 */
public class DeliveryAddressDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Static and shared by every dialog of this class; entries are added in onCreate and removed
     * in onDestroy.
     */
    private static List<DeliveryAddressDialog> instances = new ArrayList<DeliveryAddressDialog>();

    private MainActivity activity;
    private Customer customer;
    private ListView listView;
    private ImageView imgBack;
    private EditText etAddressLine1, etAddressLine2, etPostcode;
    private Button btnAddAddress;

    public DeliveryAddressDialog() {
    }

    /**
     * The customer must not be null; its address list is read and changed in place.
     */
    public DeliveryAddressDialog(Customer customer) {
        this.customer = customer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        instances.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instances.remove(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_delivery_address, container, false);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        listView = (ListView) view.findViewById(R.id.list_view);
        etAddressLine1 = (EditText) view.findViewById(R.id.et_address_line1);
        etAddressLine2 = (EditText) view.findViewById(R.id.et_address_line2);
        etPostcode = (EditText) view.findViewById(R.id.et_postcode);
        btnAddAddress = (Button) view.findViewById(R.id.btn_add_address);
        imgBack.setOnClickListener(this);
        btnAddAddress.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The row position equals the index in customer.getAddresses(), because addAddress
                // builds the rows in that order.
                ChooseAddressListener.getIntance().chooseAddress(position);
                dismiss();
            }
        });
        // Fills the list now that listView exists.
        addAddress();
        return view;
    }

    /**
     * Rebuilds the list from the customer's addresses.
     */
    public void addAddress() {
        // When called before the view is built there is nothing to fill; onCreateView calls this
        // again once it is.
        if (listView == null) return;
        List<String> lines = new ArrayList<String>();
        // A null address list shows an empty list.
        if (customer.getAddresses() != null) {
            for (Address address : customer.getAddresses()) {
                lines.add(getAddressText(address));
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, lines));
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == btnAddAddress) {
            String line1 = etAddressLine1.getText().toString().trim();
            String postcode = etPostcode.getText().toString().trim();
            if (line1.isEmpty() || postcode.isEmpty()) {
                Toast.makeText(activity, getString(R.string.address_required), Toast.LENGTH_SHORT).show();
                return;
            }
            Address address = new Address();
            address.setCustomerId(customer.getId());
            // Only the customer's first address becomes the default: a null or empty list gives
            // true, and any existing address gives false.
            address.setIsDefault(customer.getAddresses() == null || customer.getAddresses().isEmpty());
            List<AddressField> fields = new ArrayList<AddressField>();
            fields.add(field("addressline1", line1));
            fields.add(field("addressline2", etAddressLine2.getText().toString().trim()));
            fields.add(field("postcode", postcode));
            address.setAddressFields(fields);
            createAddress(address);
        }
    }

    private void createAddress(final Address address) {
        final AddressService service = new AddressService();
        service.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Address>() {
            @Override
            protected Address doInBackground(Void... params) {
                try {
                    return service.createAddress(address);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Address result) {
                // A result that arrives after the dialog has closed is dropped, so the customer's
                // list and the chosen address stay unchanged.
                if (!isAdded()) return;
                if (result == null) {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (customer.getAddresses() == null) {
                    customer.setAddresses(new ArrayList<Address>());
                }
                // The address returned by the server is added, not the local one, so the list
                // holds the server's version.
                customer.getAddresses().add(result);
                // The new address is last, so size - 1 is its index; with two existing addresses
                // it is 2.
                ChooseAddressListener.getIntance().chooseAddress(customer.getAddresses().size() - 1);
                dismiss();
            }
        }.execute();
    }

    private static AddressField field(String name, String value) {
        AddressField field = new AddressField();
        field.setFieldName(name);
        field.setFieldValue(value);
        return field;
    }

    /**
     * One line for an address: its non-empty field values, comma separated.
     */
    public static String getAddressText(Address address) {
        StringBuilder text = new StringBuilder();
        if (address.getAddressFields() != null) {
            for (AddressField field : address.getAddressFields()) {
                if (field.getFieldValue() != null && !field.getFieldValue().isEmpty()) {
                    // The separator goes only between values; fields "10 High St", "" and "AB1
                    // 2CD" give "10 High St, AB1 2CD".
                    if (text.length() > 0) text.append(", ");
                    text.append(field.getFieldValue());
                }
            }
        }
        return text.toString();
    }

    /**
     * Returns a list of all registered client instances. The object returned is not a copy.
     */
    public static List<DeliveryAddressDialog> getInstances() {
        return DeliveryAddressDialog.instances;
    }
}
