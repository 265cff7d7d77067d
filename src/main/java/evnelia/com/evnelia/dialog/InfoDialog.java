/*
 * Shows one branch's name, address, phone and review score in a full dialog, fills a review list
 * from a background request, and keeps a basket bar in step with the activity's shopping cart.
 * onCreateView wires the views, fills the fixed fields, calls setBasket and then starts
 * findReviews, whose result is drawn only while the fragment is still added. Every instance joins
 * a static list in onCreate and leaves it in onDestroy or onDetach, so other code can reach open
 * dialogs through getInstances and refresh their bar with setBasket.
 */
package evnelia.com.evnelia.dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ordertiger.R;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.Review;
import com.selnenix.core.service.api.v1.ReviewService;

import org.springframework.web.client.RestTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.Util;

import ru.nikartm.support.ImageBadgeView;

/**
 * A store's details and its reviews, over the menu screen, with the same basket bar.
 */
public class InfoDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set in onCreateView; setBasket reads the cart and the company from it.
     */
    private MainActivity activity;
    private Branch branch;
    /**
     * Either one null hides the score row in onCreateView.
     */
    private Integer reviewCount;
    private Double averageScore;

    private ImageView imgBack;
    private LinearLayout lnBasket;
    private TextView tvBasket;
    private ImageBadgeView basketBadgeView;
    private LinearLayout lnReviewList;
    private TextView tvNoReviews;

    /**
     * Shared by all instances; removing an absent entry does nothing, so onDetach and onDestroy
     * can both remove the same dialog.
     */
    private static List<InfoDialog> instances = new ArrayList<>();

    public InfoDialog() {
    }

    public InfoDialog(Branch branch, Integer reviewCount, Double averageScore) {
        this.branch = branch;
        this.reviewCount = reviewCount;
        this.averageScore = averageScore;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is built, which happens after onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        instances.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instances.remove(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        instances.remove(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws if the host is not MainActivity; the cart, company and currency format
        // all come from that activity.
        activity = (MainActivity) getActivity();
        View v = inflater.inflate(R.layout.dialog_info, container, false);
        imgBack = v.findViewById(R.id.img_back);
        lnBasket = v.findViewById(R.id.ln_basket);
        tvBasket = v.findViewById(R.id.tv_basket);
        basketBadgeView = v.findViewById(R.id.ibv_basket);
        lnReviewList = v.findViewById(R.id.ln_review_list);
        tvNoReviews = v.findViewById(R.id.tv_no_reviews);
        imgBack.setOnClickListener(this);
        lnBasket.setOnClickListener(this);

        ((TextView) v.findViewById(R.id.tv_name)).setText(branch.getName());
        // Joins only the non-empty parts, with ", " placed between them. For example, "1 High St",
        // null and "AB1 2CD" give "1 High St, AB1 2CD", and three empty parts give empty text.
        StringBuilder address = new StringBuilder();
        for (String part : new String[]{branch.getAddressLine1(), branch.getAddressLine2(), branch.getPostCode()}) {
            if (part != null && !part.isEmpty()) {
                if (address.length() > 0) address.append(", ");
                address.append(part);
            }
        }
        ((TextView) v.findViewById(R.id.tv_address)).setText(address);
        TextView tvPhone = v.findViewById(R.id.tv_phone);
        tvPhone.setText(branch.getPhone());
        // A null or empty phone hides the row instead of showing a blank line.
        tvPhone.setVisibility(branch.getPhone() == null || branch.getPhone().isEmpty() ? View.GONE : View.VISIBLE);

        // As on the menu header: the score and count show only when both were passed.
        if (reviewCount != null && averageScore != null) {
            ((RatingBar) v.findViewById(R.id.rate_num_star)).setRating(averageScore.floatValue());
            ((TextView) v.findViewById(R.id.tv_count_reviews)).setText("(" + reviewCount + ")");
        } else {
            v.findViewById(R.id.ln_reviews).setVisibility(View.GONE);
        }

        // The bar shows the cart at once, and the reviews arrive later from the background task.
        setBasket();
        findReviews();
        return v;
    }

    private void findReviews() {
        // Each call builds its own service and RestTemplate, so no client is shared between
        // requests.
        final ReviewService reviewService = new ReviewService();
        reviewService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Review>>() {
            @Override
            protected Collection<Review> doInBackground(Void... params) {
                try {
                    // Any exception is turned into null, which the list shows the same way as a
                    // branch with no reviews.
                    return reviewService.findReviews(0, 20, null, branch.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Collection<Review> reviews) {
                // The dialog may be dismissed before the reply arrives; without this check the
                // detached views and activity would be used.
                if (!isAdded()) return;
                // Clears earlier rows so a second load does not append duplicates.
                lnReviewList.removeAllViews();
                if (reviews == null || reviews.isEmpty()) {
                    tvNoReviews.setVisibility(View.VISIBLE);
                    return;
                }
                tvNoReviews.setVisibility(View.GONE);
                LayoutInflater inflater = LayoutInflater.from(activity);
                for (Review review : reviews) {
                    // The parent is passed for layout parameters only; the row is attached by
                    // addView below.
                    View row = inflater.inflate(R.layout.item_review, lnReviewList, false);
                    ((TextView) row.findViewById(R.id.tv_customer_name)).setText(review.getCustomerName());
                    ((RatingBar) row.findViewById(R.id.rate_review)).setRating(review.getScore() != null ? review.getScore() : 0);
                    ((TextView) row.findViewById(R.id.tv_comment)).setText(review.getComment());
                    ((TextView) row.findViewById(R.id.tv_review_date)).setText(review.getReviewDate());
                    lnReviewList.addView(row);
                }
            }
        }.execute();
    }

    /**
     * Public so AddItemListener can refresh the bar; hidden while the basket holds nothing.
     */
    public void setBasket() {
        // lnBasket is null until onCreateView has run, and activity is set before it, so a call
        // made before the view exists does nothing.
        if (lnBasket == null) return;
        // Adds up the item quantities, not the number of lines. For example, 2 of one dish and 1
        // of another give a badge of 3.
        int quantity = 0;
        for (OrderItem orderItem : activity.shoppingCart.getItems()) {
            quantity += orderItem.getQuantity();
        }
        if (quantity != 0) {
            lnBasket.setVisibility(View.VISIBLE);
            basketBadgeView.setBadgeValue(quantity).setBadgeOvalAfterFirst(true).setBadgeTextSize(12).setBadgeTextFont(tvBasket.getTypeface()).setBadgePosition(1).setShowCounter(true).setBadgePadding(1);
            tvBasket.setText(Util.convertStringCurrencyFomatter(activity, activity.company, activity.shoppingCart.getValue()));
        } else {
            lnBasket.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            dismiss();
        } else if (view == lnBasket) {
            // The child fragment manager ties the basket dialog to this one, so it is removed
            // along with it.
            new BasketDialog(activity.shoppingCart).show(getChildFragmentManager(), "");
        }
    }

    /**
     * Returns the live static list, not a copy.
     */
    public static List<InfoDialog> getInstances() {
        return instances;
    }
}
