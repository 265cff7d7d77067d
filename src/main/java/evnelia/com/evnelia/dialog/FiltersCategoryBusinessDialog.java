/*
 * Runs a two-step filter for business stores: after a short timer it requests the company's
 * business categories, optionally near latLng, and shows them as single-choice rows, then fetches
 * the chosen category's sub-categories and either lists them as checkboxes or goes straight on.
 * The apply button works on the category step while adapterSubCategory is null and commits the
 * checked sub-category ids after that. A commit dismisses any dialog tagged "select_store_dialog"
 * and this one, then shows a new NewSelectStoreBusinessDialog under that tag with the category,
 * the ids and latLng. A sub-category named "any" or with the category's own name, ignoring case,
 * never counts as a choice. The network callbacks, both adapters and onClick share the selection
 * fields.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenix.core.model.BusinessCategory;
import com.selnenix.core.model.BusinessSubCategory;
import com.selnenix.core.service.api.v1.BusinessCategoryService;
import com.selnenix.core.service.api.v1.BusinessSubCategoryService;
import com.google.android.gms.maps.model.LatLng;
import com.ordertiger.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;

public class FiltersCategoryBusinessDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onCreateView. Both requests read its company for the companyID and type parameters,
     * and the adapters use it for resources.
     */
    private MainActivity activity;
    private ImageView imgBack;
    private FrameLayout frTitle;
    private TextView tvTitle;
    private RecyclerView listView;
    private Button btnApply;

    /**
     * Ids checked in the sub-category list. The sub-category adapter seeds it from
     * listSubCategoryIdFromSelectStore, and contains checks keep each id once. It is sent on apply
     * only when non-empty.
     */
    private Collection<Integer> listSubCategoryIdSelected = new LinkedList<>();
    /**
     * Ids to pre-check when a sub-category adapter is built. It is empty unless the store dialog
     * passed some in.
     */
    private Collection<Integer> listSubCategoryIdFromSelectStore = new LinkedList<>();
    /**
     * Raw sub-category response for the category last fetched with onlyOneCategory false. It stays
     * empty until such a response arrives, and onClick reads it during the category step.
     */
    private List<BusinessSubCategory> businessSubCategoriesFromCategory = new ArrayList<>();
    /**
     * Null until a category is tapped, preselected from categoryIdFromSelectStore, or picked
     * automatically when the server returns exactly one. Apply with null only shows a toast.
     */
    private BusinessCategory businessCategorySelected;
    /**
     * Category to preselect. onBindViewHolder sets it to null once its row has matched, so the
     * match fires a single time.
     */
    private Integer categoryIdFromSelectStore;

    private FilterCategoryAdapter adapter;
    /**
     * Non-null marks the sub-category step for onClick.
     */
    private FilterSubCategoryAdapter adapterSubCategory;
    /**
     * Shared by both requests. cancelProgressDialog closes whichever one the field holds at that
     * moment.
     */
    private ProgressDialog mProgressBar;
    private LatLng latLng;

    /**
     * Delays the category request. It is cancelled on detach so onFinish does not open a progress
     * dialog or start a request for a fragment that is gone.
     */
    private CountDownTimer orderCountDownTimer;

    /**
     * Used when the system recreates the dialog. The fields are then filled from the arguments in
     * onCreate.
     */
    public FiltersCategoryBusinessDialog() {
    }

    /**
     * Values from the store dialog preselect the matching category and sub-categories when this
     * dialog is reopened. latLng may be null, in which case requests carry no coordinates. The
     * values are kept in the arguments too, which onCreate reads back when the system recreates
     * the dialog through the no-argument constructor.
     */
    public FiltersCategoryBusinessDialog(Integer categoryIdFromSelectStore, Collection<Integer> listSubCategoryIdFromSelectStore, LatLng latLng) {
        this.categoryIdFromSelectStore = categoryIdFromSelectStore;
        this.listSubCategoryIdFromSelectStore = listSubCategoryIdFromSelectStore;
        this.latLng = latLng;
        Bundle arguments = new Bundle();
        arguments.putSerializable("CATEGORY_ID", categoryIdFromSelectStore);
        // putIntegerArrayList takes an ArrayList, so the collection is copied into one.
        arguments.putIntegerArrayList("SUB_CATEGORY_IDS", new ArrayList<>(listSubCategoryIdFromSelectStore));
        arguments.putParcelable("LATLNG", latLng);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is created, so this is done here rather than
        // in onCreateView.
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
        // A dialog recreated by the system has only its arguments.
        if (categoryIdFromSelectStore == null && getArguments() != null) {
            categoryIdFromSelectStore = (Integer) getArguments().getSerializable("CATEGORY_ID");
            listSubCategoryIdFromSelectStore = getArguments().getIntegerArrayList("SUB_CATEGORY_IDS");
            latLng = getArguments().getParcelable("LATLNG");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A timer still pending would otherwise call onFinish against an activity this fragment no
        // longer belongs to.
        if (orderCountDownTimer != null) {
            orderCountDownTimer.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host has to be MainActivity. Its company field feeds every request.
        activity = (MainActivity) getActivity();
        inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(R.layout.dialog_filters_category_business, container, false);
        init(rootView);
        // Starts the first request once the views exist, because the response fills listView and
        // restyles btnApply.
        getCategories();
        return rootView;
    }

    private void init(View rootView) {
        frTitle = (FrameLayout) rootView.findViewById(R.id.fr_title);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        listView = (RecyclerView) rootView.findViewById(R.id.list_view);
        btnApply = (Button) rootView.findViewById(R.id.btn_apply);
        imgBack = (ImageView) rootView.findViewById(R.id.img_back);

        imgBack.setOnClickListener(this);
        btnApply.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            dismiss();
        } else if (view == btnApply) {
            Fragment previousSelectStore;
            // Category step. The button either moves on to a sub-category list or commits
            // directly, depending on the raw response held in businessSubCategoriesFromCategory.
            if (adapterSubCategory == null) {
                if (businessCategorySelected != null) {
                    if (businessSubCategoriesFromCategory.size() > 0) {
                        // A single sub-category becomes a list of one only when it is a real
                        // choice. For example, category "Pizza" whose only sub-category is "Pizza"
                        // commits at once with that sub-category's id.
                        if (businessSubCategoriesFromCategory.size() == 1) {
                            BusinessSubCategory businessSubCategory = (BusinessSubCategory) businessSubCategoriesFromCategory.toArray()[0];
                            if (!businessSubCategory.getName().equalsIgnoreCase("any")
                                    && !businessSubCategory.getName().equalsIgnoreCase(businessCategorySelected.getName())) {
                                adapterSubCategory = new FilterSubCategoryAdapter(businessSubCategoriesFromCategory);
                                // Keeps the layout manager set up for the category list; only the
                                // adapter and the title change.
                                listView.setAdapter(adapterSubCategory);
                                tvTitle.setText(businessCategorySelected.getName());
                                // The next press commits, so the label changes from the "next" the
                                // sub-category response set.
                                btnApply.setText(getString(R.string.apply));
                            } else {
                                // Any earlier store dialog under the same tag is dismissed first,
                                // so a single one remains after the new one is shown.
                                previousSelectStore = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
                                if (previousSelectStore != null) {
                                    DialogFragment dialog = (DialogFragment) previousSelectStore;
                                    dialog.dismiss();
                                }
                                dismiss();
                                Collection<Integer> listSubCategoryId = new LinkedList<>();
                                listSubCategoryId.add(businessSubCategory.getId());
                                // Shown through the activity's fragment manager, because this
                                // dialog has just been dismissed.
                                DialogFragment selectStore = new NewSelectStoreBusinessDialog(businessCategorySelected, listSubCategoryId, latLng);
                                selectStore.show(activity.getSupportFragmentManager(), "select_store_dialog");
                            }
                        } else {
                            // Several sub-categories: only real choices are kept. For category
                            // "Pizza" with [Any, Pizza, Vegan], only Vegan remains and is
                            // committed directly.
                            List<BusinessSubCategory> listSubCategory = new LinkedList<>();
                            for (BusinessSubCategory businessSubCategory : businessSubCategoriesFromCategory) {
                                if (!businessSubCategory.getName().equalsIgnoreCase("any")
                                        && !businessSubCategory.getName().equalsIgnoreCase(businessCategorySelected.getName())) {
                                    listSubCategory.add(businessSubCategory);
                                }
                            }
                            if (listSubCategory.size() > 0) {
                                if (listSubCategory.size() == 1) {
                                    BusinessSubCategory businessSubCategory = (BusinessSubCategory) listSubCategory.toArray()[0];
                                    previousSelectStore = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
                                    if (previousSelectStore != null) {
                                        DialogFragment dialog = (DialogFragment) previousSelectStore;
                                        dialog.dismiss();
                                    }
                                    dismiss();
                                    Collection<Integer> listSubCategoryId = new LinkedList<>();
                                    listSubCategoryId.add(businessSubCategory.getId());
                                    DialogFragment selectStore = new NewSelectStoreBusinessDialog(businessCategorySelected, listSubCategoryId, latLng);
                                    selectStore.show(activity.getSupportFragmentManager(), "select_store_dialog");
                                } else {
                                    // Uses the model's natural order, the same order that the
                                    // onlyOneCategory path shows.
                                    Collections.sort(listSubCategory);
                                    adapterSubCategory = new FilterSubCategoryAdapter(listSubCategory);
                                    listView.setAdapter(adapterSubCategory);
                                    tvTitle.setText(businessCategorySelected.getName());
                                    btnApply.setText(getString(R.string.apply));
                                }
                            } else {
                                previousSelectStore = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
                                if (previousSelectStore != null) {
                                    DialogFragment dialog = (DialogFragment) previousSelectStore;
                                    dialog.dismiss();
                                }
                                dismiss();
                                // All sub-categories were filtered out, so the store dialog gets
                                // the category with an empty id list.
                                DialogFragment selectStore = new NewSelectStoreBusinessDialog(businessCategorySelected, new LinkedList<Integer>(), latLng);
                                selectStore.show(activity.getSupportFragmentManager(), "select_store_dialog");
                            }
                        }
                    } else {
                        previousSelectStore = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
                        if (previousSelectStore != null) {
                            DialogFragment dialog = (DialogFragment) previousSelectStore;
                            dialog.dismiss();
                        }
                        dismiss();
                        // The category has no sub-categories at all, and it is committed with an
                        // empty id list.
                        DialogFragment selectStore = new NewSelectStoreBusinessDialog(businessCategorySelected, new LinkedList<Integer>(), latLng);
                        selectStore.show(activity.getSupportFragmentManager(), "select_store_dialog");
                    }
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.text_alert_select_category), Toast.LENGTH_LONG).show();
                }
            } else {
                // Sub-category step: committing needs at least one checked id.
                if (listSubCategoryIdSelected.size() != 0) {
                    previousSelectStore = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
                    if (previousSelectStore != null) {
                        DialogFragment dialog = (DialogFragment) previousSelectStore;
                        dialog.dismiss();
                    }
                    dismiss();
                    DialogFragment selectStore = new NewSelectStoreBusinessDialog(businessCategorySelected, listSubCategoryIdSelected, latLng);
                    selectStore.show(activity.getSupportFragmentManager(), "select_store_dialog");
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.text_select_latest_one_option), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * With onlyOneCategory false, called after a category tap: it stores the raw response and
     * relabels apply to match what onClick will do. With true, called when the category list had
     * exactly one entry: the category request's progress dialog stays open, and the response
     * either shows the sub-category list directly or an alert that dismisses this dialog.
     */
    private void findBusinessSubCategories(final boolean onlyOneCategory) {
        if (!onlyOneCategory) {
            // An earlier request's dialog is closed first, so overwriting the field leaves none
            // behind.
            cancelProgressDialog();
            mProgressBar = new ProgressDialog(activity);
            mProgressBar.setCancelable(false);
            mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
            mProgressBar.show();
        }
        final MultiValueMap<String, String> datas = new LinkedMultiValueMap<>();
        datas.add("companyID", activity.company.getId().toString());
        if (latLng != null) {
            datas.add("latitude", String.valueOf(latLng.latitude));
            datas.add("longitude", String.valueOf(latLng.longitude));
        }
        // Requires businessCategorySelected to be set. Every caller assigns it just before
        // calling.
        datas.add("businessCategoryID", businessCategorySelected.getId().toString());
        datas.add("type", activity.company.getDeliveryZoneType());
        final BusinessSubCategoryService businessSubCategoryService = new BusinessSubCategoryService();
        businessSubCategoryService.setRestTemplate(new RestTemplate());
        // Captures the category this request was made for. onPostExecute compares it by reference
        // with the current selection.
        final BusinessCategory category = businessCategorySelected;
        new AsyncTask<Void, Void, List<BusinessSubCategory>>() {
            @Override
            protected List<BusinessSubCategory> doInBackground(Void... params) {
                try {
                    // Any failure becomes null, which onPostExecute reports with a toast.
                    return businessSubCategoryService.findBusinessSubCategories(datas);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<BusinessSubCategory> listSubCategory) {
                // Same guard as the category request: a late response after the dialog closed is
                // dropped, and its progress dialog closed.
                if (!isAdded()) {
                    cancelProgressDialog();
                    return;
                }
                // A response for a category the user has since changed is dropped.
                if (category != businessCategorySelected) {
                    return;
                }
                if (listSubCategory != null) {
                    if(!onlyOneCategory) {
                        cancelProgressDialog();
                        // Stored unfiltered, because onClick repeats the filtering itself.
                        businessSubCategoriesFromCategory = listSubCategory;
                        // The label mirrors onClick: "next" when it will show a list, "apply" when
                        // it will commit. A single real choice gives "next", one real choice among
                        // several gives "apply", and none gives "apply".
                        if (listSubCategory.size() > 0) {
                            if (listSubCategory.size() == 1) {
                                BusinessSubCategory businessSubCategory = (BusinessSubCategory) listSubCategory.toArray()[0];
                                if (!businessSubCategory.getName().equalsIgnoreCase("any")
                                        && !businessSubCategory.getName().equalsIgnoreCase(businessCategorySelected.getName())) {
                                    btnApply.setText(getString(R.string.next));
                                } else {
                                    btnApply.setText(getString(R.string.apply));
                                }
                            } else {
                                List<BusinessSubCategory> list = new LinkedList<>();
                                for (BusinessSubCategory businessSubCategory : listSubCategory) {
                                    if (!businessSubCategory.getName().equalsIgnoreCase("any")
                                            && !businessSubCategory.getName().equalsIgnoreCase(businessCategorySelected.getName())) {
                                        list.add(businessSubCategory);
                                    }
                                }
                                if(list.size() > 0) {
                                    if (list.size() == 1) {
                                        btnApply.setText(getString(R.string.apply));
                                    } else {
                                        btnApply.setText(getString(R.string.next));
                                    }
                                } else {
                                    btnApply.setText(getString(R.string.apply));
                                }
                            }
                        } else {
                            btnApply.setText(getString(R.string.apply));
                        }
                    } else {
                        // Categories were never listed here, so the screen switches straight to
                        // sub-categories, and only when more than one real choice exists.
                        List<BusinessSubCategory> listSubCategory2 = new LinkedList<>();
                        for (BusinessSubCategory businessSubCategory : listSubCategory) {
                            if (!businessSubCategory.getName().equalsIgnoreCase("any")
                                    && !businessSubCategory.getName().equalsIgnoreCase(businessCategorySelected.getName())) {
                                listSubCategory2.add(businessSubCategory);
                            }
                        }
                        if(listSubCategory2.size() > 1) {
                            cancelProgressDialog();
                            Collections.sort(listSubCategory2);
                            adapterSubCategory = new FilterSubCategoryAdapter(listSubCategory2);
                            // Set here because no category adapter, and so no layout manager, was
                            // created on this path.
                            GridLayoutManager mLayoutManagerSubCategory = new GridLayoutManager(activity, 1);
                            listView.setLayoutManager(mLayoutManagerSubCategory);
                            listView.setItemAnimator(new DefaultItemAnimator());
                            listView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
                            listView.setAdapter(adapterSubCategory);
                            tvTitle.setText(businessCategorySelected.getName());
                            btnApply.setText(getString(R.string.apply));
                        } else{
                            cancelProgressDialog();
                            // One or no real choice: nothing can be filtered. The alert cannot be
                            // cancelled, and its OK button closes this dialog.
                            new AlertDialog.Builder(activity)
                                    .setMessage(getResources().getString(R.string.text_no_filtering_available))
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dismiss();
                                        }
                                    }).create().show();
                        }
                    }
                } else {
                    // A null result covers any exception in doInBackground.
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                    cancelProgressDialog();
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Does nothing when no progress dialog exists or it is already closed.
     */
    private void cancelProgressDialog() {
        if (mProgressBar != null && mProgressBar.isShowing()) {
            mProgressBar.cancel();
        }
    }

    private void getCategories() {
        // Calling it again restarts the delay rather than adding a second timer.
        if (orderCountDownTimer != null) {
            orderCountDownTimer.cancel();
        }
        // onTick does nothing; only onFinish matters, and it runs about 300 ms after start.
        orderCountDownTimer = new CountDownTimer(300, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // Cannot be cancelled by the user. onPostExecute closes it, except when one
                // category is found: then findBusinessSubCategories(true) keeps it open and closes
                // it later.
                mProgressBar = new ProgressDialog(activity);
                mProgressBar.setCancelable(false);
                mProgressBar.setMessage(getResources().getString(R.string.alert_waiting));
                mProgressBar.show();
                final MultiValueMap<String, String> datas = new LinkedMultiValueMap<>();
                datas.add("companyID", activity.company.getId().toString());
                if (latLng != null) {
                    datas.add("latitude", String.valueOf(latLng.latitude));
                    datas.add("longitude", String.valueOf(latLng.longitude));
                }
                // Unlike the sub-category request, no businessCategoryID is sent.
                datas.add("type", activity.company.getDeliveryZoneType());
                final BusinessCategoryService businessCategoryService = new BusinessCategoryService();
                businessCategoryService.setRestTemplate(new RestTemplate());
                new AsyncTask<Void, Void, List<BusinessCategory>>() {
                    @Override
                    protected List<BusinessCategory> doInBackground(Void... params) {
                        try {
                            return businessCategoryService.findBusinessCategories(datas);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(List<BusinessCategory> listCategory) {
                        // The result can arrive after the dialog was closed. In that case only the
                        // progress dialog is closed, because activity and the views may no longer
                        // be usable.
                        if (!isAdded()) {
                            cancelProgressDialog();
                            return;
                        }
                        if (listCategory != null) {
                            // Exactly one category is selected without showing a list. An empty
                            // result falls to the else branch and shows an empty list.
                            if (listCategory.size() == 1) {
                                businessCategorySelected = (BusinessCategory) listCategory.toArray()[0];
                                findBusinessSubCategories(true);
                            } else {
                                cancelProgressDialog();
                                Collections.sort(listCategory);
                                // The constructor also greys or colours btnApply according to
                                // businessCategorySelected.
                                adapter = new FilterCategoryAdapter(listCategory);
                                GridLayoutManager mLayoutManagerCategory = new GridLayoutManager(activity, 1);
                                listView.setLayoutManager(mLayoutManagerCategory);
                                listView.setItemAnimator(new DefaultItemAnimator());
                                listView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
                                listView.setAdapter(adapter);
                            }
                        } else {
                            Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                            cancelProgressDialog();
                        }
                    }
                }.execute(new Void[0]);
            }
        }.start();
    }

    /**
     * Single-choice category list. checkedItems maps an adapter position to its checked state.
     * Every selection, by preselect or by tap, sets businessCategorySelected and requests its
     * sub-categories with onlyOneCategory false.
     */
    private class FilterCategoryAdapter extends RecyclerView.Adapter<FilterCategoryAdapter.MyViewHolder> {

        private List<BusinessCategory> businessCategories;
        /**
         * A tap clears it first, so after any tap it holds one true entry.
         */
        SparseBooleanArray checkedItems = new SparseBooleanArray();

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvName;
            LinearLayout lnContainer;
            RadioButton radio;

            public MyViewHolder(View view) {
                super(view);
                tvName = (TextView) view.findViewById(R.id.tv_name);
                lnContainer = (LinearLayout) view.findViewById(R.id.ln_container);
                radio = (RadioButton) view.findViewById(R.id.radio);
            }
        }

        public FilterCategoryAdapter(List<BusinessCategory> businessCategories) {
            this.businessCategories = businessCategories;
            setApplyCategoryButtonStyle();
        }

        /**
         * Uses the highlighted colour once a category is chosen, and the muted one before that.
         */
        private void setApplyCategoryButtonStyle() {
            if (businessCategorySelected != null) {
                btnApply.setBackgroundColor(activity.getResources().getColor(R.color.button_background));
            } else {
                btnApply.setBackgroundColor(activity.getResources().getColor(R.color.bg_basket));
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_filter_category_business, parent, false);

            return new MyViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Binding the row whose id matches the category from the store dialog selects it and
            // loads its sub-categories. This happens on its first bind only, so later binds keep
            // the user's choice.
            if (getItem(position).getId().equals(categoryIdFromSelectStore)) {
                categoryIdFromSelectStore = null;
                checkedItems.put(position, true);
                businessCategorySelected = getItem(position);
                setApplyCategoryButtonStyle();
                findBusinessSubCategories(false);
            }
            // Missing keys read as false, so unselected rows show unchecked.
            holder.radio.setChecked(checkedItems.get(position));
            holder.tvName.setText(getItem(position).getName());
            // The listener keeps the position bound at this time.
            holder.lnContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked right away so the tapped row shows its state before the loop
                    // unchecks the others.
                    holder.radio.setChecked(true);
                    checkedItems.clear();
                    checkedItems.put(position, true);
                    businessCategorySelected = getItem(position);
                    setApplyCategoryButtonStyle();
                    findBusinessSubCategories(false);
                    // checkedItems holds the tapped row alone. Rows attached to the RecyclerView
                    // are unchecked here; recycled rows take their state from it when rebound.
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        RadioButton r = (RadioButton) listView.getChildAt(i).findViewById(R.id.radio);
                        if (r != holder.radio) {
                            r.setChecked(false);
                        }
                    }
                }
            });
            // A tap on the radio itself is handled exactly like a tap on the row.
            holder.radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.radio.setChecked(true);
                    checkedItems.clear();
                    checkedItems.put(position, true);
                    businessCategorySelected = getItem(position);
                    setApplyCategoryButtonStyle();
                    findBusinessSubCategories(false);
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        RadioButton r = (RadioButton) listView.getChildAt(i).findViewById(R.id.radio);
                        if (r != holder.radio) {
                            r.setChecked(false);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return businessCategories == null ? 0 : businessCategories.size();
        }

        public BusinessCategory getItem(int position) {
            return businessCategories.get(position);
        }
    }

    /**
     * Multi-choice sub-category list. checkedItems holds the checked state by position for
     * rebinding, while listSubCategoryIdSelected holds the ids that apply commits.
     */
    private class FilterSubCategoryAdapter extends RecyclerView.Adapter<FilterSubCategoryAdapter.MyViewHolder> {

        private List<BusinessSubCategory> businessSubCategories;
        SparseBooleanArray checkedItems = new SparseBooleanArray();

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvName;
            CheckBox checkBox;

            public MyViewHolder(View view) {
                super(view);
                tvName = (TextView) view.findViewById(R.id.tv_name);
                // The checkbox is looked up under the id radio, the same id the category row uses.
                checkBox = (CheckBox) view.findViewById(R.id.radio);

                // A tap on the row calls the checkbox's performClick, which toggles it and runs
                // the listener set in onBindViewHolder.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBox.performClick();
                    }
                });
            }
        }

        public FilterSubCategoryAdapter(List<BusinessSubCategory> businessSubCategories) {
            this.businessSubCategories = businessSubCategories;
            // Pre-checks matching ids. For store ids [7] and a list with ids [3, 7, 9], position 1
            // is checked and 7 is added unless it is already selected.
            for (int i = 0; i < businessSubCategories.size(); i++) {
                if (listSubCategoryIdFromSelectStore.contains(businessSubCategories.get(i).getId())) {
                    checkedItems.put(i, true);
                    if (!listSubCategoryIdSelected.contains(businessSubCategories.get(i).getId())) {
                        listSubCategoryIdSelected.add(businessSubCategories.get(i).getId());
                    }
                }
            }
            // Restyles the button for any ids just added.
            setApplyButtonStyle();
        }

        /**
         * Highlighted only while at least one id is selected.
         */
        private void setApplyButtonStyle() {
            if (listSubCategoryIdSelected.size() > 0) {
                btnApply.setBackgroundColor(activity.getResources().getColor(R.color.button_background));
            } else {
                btnApply.setBackgroundColor(activity.getResources().getColor(R.color.bg_basket));
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_filter_sub_category_business, parent, false);

            return new MyViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Restores the state from checkedItems, because the holder may be recycled from
            // another position.
            holder.checkBox.setChecked(checkedItems.get(position));
            holder.tvName.setText(getItem(position).getName());
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time this listener runs the click has already toggled the checkbox,
                    // so isChecked gives the new state.
                    if (holder.checkBox.isChecked()) {
                        checkedItems.put(position, true);
                        if (!listSubCategoryIdSelected.contains(getItem(position).getId())) {
                            listSubCategoryIdSelected.add(getItem(position).getId());
                        }
                        setApplyButtonStyle();

                    } else {
                        checkedItems.put(position, false);
                        // Removes the id by value; Collection.remove takes an Object. An id that
                        // is not present leaves the collection unchanged.
                        listSubCategoryIdSelected.remove(getItem(position).getId());
                        setApplyButtonStyle();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return businessSubCategories == null ? 0 : businessSubCategories.size();
        }

        public BusinessSubCategory getItem(int position) {
            return businessSubCategories.get(position);
        }
    }
}
