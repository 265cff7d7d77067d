/*
 * Binds a list of BusinessSubCategory entries to a RecyclerView. onCreateViewHolder inflates the
 * tile layout into a MyViewHolder, and onBindViewHolder fills the tile's name for a position and
 * wires the tile's tap to the RecyclerViewClickListener given at construction. The list is held by
 * reference, so the adapter reflects later changes to it once the caller notifies the adapter.
 */
package evnelia.com.evnelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnenix.core.model.BusinessSubCategory;
import com.ordertiger.R;

import java.util.List;

/**
 * One grid tile per sub-category; tapping a tile hands its sub-category to the listener.
 */
public class BusinessSubCategoryAdapter extends RecyclerView.Adapter<BusinessSubCategoryAdapter.MyViewHolder> {

    private Context context;
    private List<BusinessSubCategory> businessSubCategories;
    private RecyclerViewClickListener mListener;

    public interface RecyclerViewClickListener {
        void onItemClick(BusinessSubCategory businessSubCategory);
    }

    public BusinessSubCategoryAdapter(Context context, List<BusinessSubCategory> businessSubCategories, RecyclerViewClickListener mListener) {
        this.context = context;
        this.businessSubCategories = businessSubCategories;
        this.mListener = mListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public MyViewHolder(View view) {
            super(view);
            // The name view is looked up once per holder, not again on each bind.
            tvName = view.findViewById(R.id.tv_name);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_business_sub_category, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final BusinessSubCategory businessSubCategory = businessSubCategories.get(position);
        holder.tvName.setText(businessSubCategory.getName());
        // A fresh listener is set on every bind, so a recycled tile reports the sub-category now
        // bound to it, not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(businessSubCategory);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no tiles.
        return businessSubCategories == null ? 0 : businessSubCategories.size();
    }
}
