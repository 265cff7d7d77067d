/*
 * Shows the sub-categories of one business category in a grid and, when one is tapped, opens the
 * store-selection dialog filtered to that sub-category. The category, its sub-category list and a
 * picked map location are given through the constructor and passed on unchanged. The grid's column
 * count adapts to small lists.
 */
package evnelia.com.evnelia.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenix.core.model.BusinessCategory;
import com.selnenix.core.model.BusinessSubCategory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ordertiger.R;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.BusinessSubCategoryAdapter;

import zendesk.chat.ChatEngine;
import zendesk.messaging.MessagingActivity;

public class BusinessSubCategoryDialog extends DialogFragment implements View.OnClickListener {
    private TextView tvTitle;
    private ImageView imgBack;
    private RecyclerView recyclerView;
    private MainActivity activity;
    private BusinessCategory businessCategory;

    private List<BusinessSubCategory> businessSubCategories;
    /**
     * Passed as-is to NewSelectStoreBusinessDialog on every tap.
     */
    private LatLng latLngPicker;

    /**
     * Used when the framework recreates the fragment; the category and list are then null, the
     * title keeps its layout text, and the grid uses three columns.
     */
    public BusinessSubCategoryDialog() {
    }

    public BusinessSubCategoryDialog(BusinessCategory businessCategory, List<BusinessSubCategory> businessSubCategories, LatLng latLngPicker) {
        this.businessCategory = businessCategory;
        this.businessSubCategories = businessSubCategories;
        this.latLngPicker = latLngPicker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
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
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_business_sub_category, container, false);
        init(view);
        return view;
    }


    private void init(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);



        // The title is set only when the category and its name are non-null.
        if (businessCategory != null && businessCategory.getName() != null) {
            tvTitle.setText(businessCategory.getName());
        }

        BusinessSubCategoryAdapter.RecyclerViewClickListener listener = new BusinessSubCategoryAdapter.RecyclerViewClickListener() {
            @Override
            public void onItemClick(BusinessSubCategory businessSubCategory) {

                // The store dialog takes a collection of sub-category ids; here it always holds
                // just the tapped one.
                Collection<Integer> businessSubCategoryIDs = new LinkedList<>();
                businessSubCategoryIDs.add(businessSubCategory.getId());

                // Opened on the activity's fragment manager, not the child manager, so it does not
                // close when this dialog is dismissed.
                new NewSelectStoreBusinessDialog(businessCategory, businessSubCategoryIDs, latLngPicker).show(activity.getSupportFragmentManager(), "select_store_dialog");
            }
        };

        BusinessSubCategoryAdapter adapter = new BusinessSubCategoryAdapter(activity, businessSubCategories, listener);

        // Columns default to 3. A list shorter than 3 uses one column per item, at least 1, and
        // exactly 4 items use 2 columns. For example, 2 items give 2 columns, an empty list gives
        // max(1, 0) = 1, 4 items form a 2 by 2 grid, and 5 or more keep 3. A null list also keeps
        // 3.
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity,3, LinearLayoutManager.VERTICAL, false);
        if (businessSubCategories != null && businessSubCategories.size() < 3) {
            mLayoutManager = new GridLayoutManager(activity,Math.max(1, businessSubCategories.size()), LinearLayoutManager.VERTICAL, false);
        } else if (businessSubCategories != null && businessSubCategories.size() == 4){
            mLayoutManager = new GridLayoutManager(activity,2, LinearLayoutManager.VERTICAL, false);
        }

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        FloatingActionButton fab =  (FloatingActionButton) view.findViewById(R.id.fab);
        // The chat button is hidden; its listener opens Zendesk messaging only if the button is
        // shown.
        fab.hide();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessagingActivity.builder()
                        .withEngines(ChatEngine.engine())
                        .show(activity);
            }
        });

        imgBack.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        }

    }

}
