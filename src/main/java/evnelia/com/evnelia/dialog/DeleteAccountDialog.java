/*
 * Shows a dialog for account deletion: the back icon closes it, and the delete button opens a
 * DeleteAccountConfirmDialog for the customer passed at construction, as a child of this dialog.
 */
package evnelia.com.evnelia.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selnenix.core.model.Customer;
import com.ordertiger.R;

import evnelia.com.evnelia.activity.MainActivity;

public class DeleteAccountDialog extends DialogFragment implements View.OnClickListener {

    private FrameLayout frTitle;
    private ImageView imgBack;
    private TextView tvTitle;
    private TextView tvDelete;
    private MainActivity activity;
    private Customer customer;

    /**
     * Used when the framework recreates the fragment; customer is then null and is passed on as
     * such to the confirm dialog.
     */
    public DeleteAccountDialog(){}

    public DeleteAccountDialog(Customer customer){
        this.customer = customer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the dialog is built, so it takes this app dialog style.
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
        // Sets the fade animation once the dialog window exists, skipping the case where no dialog
        // is shown.
        if(getDialog() != null)
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_delete_account, container, false);
        init(view);
        return view;
    }

    private void init(View view){
        frTitle = view.findViewById(R.id.fr_title);
        imgBack = view.findViewById(R.id.img_back);
        tvTitle = view.findViewById(R.id.tv_title);
        tvDelete = view.findViewById(R.id.btn_delete_account);

        imgBack.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
       if(view == imgBack){
            dismiss();
        }else if(view == tvDelete) {
            DeleteAccountConfirmDialog dialogConfirm = new DeleteAccountConfirmDialog(customer);
            // The child fragment manager nests the confirm dialog under this one.
            dialogConfirm.show(getChildFragmentManager(), "");
        }
    }

}
