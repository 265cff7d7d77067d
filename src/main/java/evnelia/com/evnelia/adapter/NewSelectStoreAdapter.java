/*
 * Shows each branch as a store card in a RecyclerView and opens the branch's menu when a card is
 * tapped. onBindViewHolder builds the card from the branch: a status badge, a review summary read
 * from location metadata, order-type and payment icons, the first discount rule, a subtitle and a
 * logo. The subtitle is cuisine labels, an address or business subcategories. The logo comes from
 * a Cloudinary responsive URL and is loaded with Picasso. A tap, handled in MyViewHolder, either
 * asks first through showDialogChangeStore, which clears the basket, or calls findBranchByID
 * directly. findBranchByID fetches the full branch through BranchService on an AsyncTask and adds
 * a MenuDialog. The adapter reads and writes MainActivity fields (branchId, branchIdMenu,
 * shoppingCart, isBusiness, branch), so it depends on that activity's state at bind and click
 * time.
 */
package evnelia.com.evnelia.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.BusinessCategory;
import com.selnenix.core.model.BusinessSubCategory;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.CuisineType;
import com.selnenix.core.model.DeliveryZone;
import com.selnenix.core.model.LocationMetaData;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.rule.OrderDiscountRule;
import com.selnenix.core.service.api.v1.BranchService;
import com.cloudinary.Url;
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.ResponsiveUrl;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.ordertiger.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.MenuDialog;
import evnelia.com.evnelia.util.Util;

/**
 * Rows are addressed by position into the branch collection, which is turned into an array on each
 * lookup, so row order is the collection's iteration order.
 */
public class NewSelectStoreAdapter extends RecyclerView.Adapter<NewSelectStoreAdapter.MyViewHolder> {
    /**
     * May be null, in which case getItemCount reports zero rows; any other collection must not
     * change size while rows are shown, or position lookups go out of range.
     */
    private Collection<Branch> branches;
    private Company company;
    private Context context;
    /**
     * Replaced by each findBranchByID call; onPostExecute cancels whichever dialog this field
     * holds when the response arrives.
     */
    private ProgressDialog mProgressBar;
    /**
     * Overwritten on every bind with the current row's logo URL, so it is only meaningful inside a
     * single onBindViewHolder call.
     */
    private String locationWebLogoUrl;
    private String postCodeSearch = "";
    private String strCity = "";
    private String strArea = "";

    /**
     * Shared by all rows for Picasso loads: no visible border, not oval, and only corner index 0
     * rounded by 10 dp.
     */
    private Transformation transformation = new RoundedTransformationBuilder()
            .borderColor(Color.BLACK)
            .borderWidthDp(0f)
            .cornerRadiusDp(0,10)
            .oval(false)
            .build();
    private MainActivity activity;
    /**
     * When true the status badge is hidden on every row, although its text and background are
     * still set.
     */
    private boolean hasBannerOpen = false;
    /**
     * Only the second constructor sets this; when true the minimum-order row is hidden and the
     * flag is passed on to MenuDialog.
     */
    private boolean isOrderCollection = false;
    /**
     * Only the third constructor sets this; while it is null in business mode, every subcategory
     * is skipped and the subtitle stays empty.
     */
    private BusinessCategory businessCategory;

    /**
     * Address-search variant: keeps the postcode, city and area strings, with isOrderCollection
     * left false and businessCategory left null.
     */
    public NewSelectStoreAdapter(Context context, Collection<Branch> branches, Company company, String postCodeSearch, String strCity, String strArea, MainActivity activity, boolean hasBannerOpen) {
        this.context = context;
        this.branches = branches;
        this.company = company;
        this.postCodeSearch = postCodeSearch;
        this.strCity = strCity;
        this.strArea = strArea;
        this.activity = activity;
        this.hasBannerOpen = hasBannerOpen;
    }
    /**
     * Same as the first constructor but also sets collection mode, which affects the minimum-order
     * row and the MenuDialog arguments.
     */
    public NewSelectStoreAdapter(Context context, Collection<Branch> branches, Company company, String postCodeSearch, String strCity, String strArea, MainActivity activity, boolean hasBannerOpen,boolean isOrderCollection) {
        this.context = context;
        this.branches = branches;
        this.company = company;
        this.postCodeSearch = postCodeSearch;
        this.strCity = strCity;
        this.strArea = strArea;
        this.activity = activity;
        this.hasBannerOpen = hasBannerOpen;
        this.isOrderCollection = isOrderCollection;
    }

    /**
     * Business-category variant: postCodeSearch, strCity and strArea keep their "" defaults and
     * isOrderCollection stays false.
     */
    public NewSelectStoreAdapter(Context context, Collection<Branch> branches, Company company, MainActivity activity, boolean hasBannerOpen,BusinessCategory businessCategory) {
        this.context = context;
        this.branches = branches;
        this.company = company;
        this.activity = activity;
        this.hasBannerOpen = hasBannerOpen;
        this.businessCategory = businessCategory;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent (false), as RecyclerView requires; the holder
        // looks up its child views once here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_select_store, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        if (!hasBannerOpen) {
            holder.tvIsOpen.setVisibility(View.VISIBLE);
        } else {
            holder.tvIsOpen.setVisibility(View.GONE);
        }
        // The three checks are tested in order OPEN, PREORDER, CLOSE, so the first true one picks
        // the badge; for example, a branch for which both OPEN and PREORDER hold shows "open", and
        // one matching none shows "offline".
        boolean isOpen = Util.checkBranchStatus(getItem(position), "OPEN");
        boolean isPreOrderOpen = Util.checkBranchStatus(getItem(position), "PREORDER");
        boolean isClose = Util.checkBranchStatus(getItem(position), "CLOSE");
        if (isOpen) {
            holder.tvIsOpen.setText(context.getResources().getString(R.string.store_open));
            holder.tvIsOpen.setBackgroundResource(R.drawable.border_tv_open);
        }  else if (isPreOrderOpen) {
            holder.tvIsOpen.setText(context.getResources().getString(R.string.pre_order));
            holder.tvIsOpen.setBackgroundResource(R.drawable.border_tv_pre_order);
        } else if (isClose){
            holder.tvIsOpen.setText(context.getResources().getString(R.string.store_close));
            holder.tvIsOpen.setBackgroundResource(R.drawable.border_tv_close);
        } else {
            holder.tvIsOpen.setText(context.getResources().getString(R.string.store_offline));
            holder.tvIsOpen.setBackgroundResource(R.drawable.border_tv_offline);
        }
        // Review data arrives as string key/value metadata; valueOf throws NumberFormatException
        // on non-numeric values, and if a key appears twice the last value wins.
        Double averageReviewScore = null;
        Integer reviewCount = null;
        Collection<LocationMetaData> locationMetaDatas = getItem(position).getLocationMetaDatas();
        if (locationMetaDatas != null) {
            for(LocationMetaData obj : locationMetaDatas){
                if(obj.getParamName().equals("reviewCount")){
                    reviewCount = Integer.valueOf(obj.getParamValue());
                }
                if(obj.getParamName().equals("averageReviewScore")){
                    averageReviewScore = Double.valueOf(obj.getParamValue());
                }
            }
        }
        // The review row shows only when both values were found and the branch also reports
        // hasReviews; missing either one hides it.
        if (reviewCount == null || averageReviewScore == null || !getItem(position).getHasReviews()) {
            holder.lnReviews.setVisibility(View.GONE);
        } else {
            holder.lnReviews.setVisibility(View.VISIBLE);
            holder.ratingBar.setRating(averageReviewScore.floatValue());
            holder.tvCountReviews.setText("" + reviewCount);
        }
        // Declared here but filled only after the subtitle and logo are handled, from the same
        // metadata collection.
        Double minAmount = null;
        Collection<PaymentMethod> paymentMethods = getItem(position).getPaymentMethods();
        ArrayList<String> arrOrderType = new ArrayList<>();
        ArrayList<String> arrPaymentType = new ArrayList<>();
        if (paymentMethods != null) {
            // Index i is read from a fresh array of the collection on each pass, so the order
            // follows the collection's iteration order.
            for (int i=0; i < paymentMethods.size(); i++) {
                PaymentMethod paymentMethod = (PaymentMethod) paymentMethods.toArray()[i];
                String orderType = paymentMethod.getOrderType();
                String paymentType = paymentMethod.getPaymentType();
                // Both lists keep distinct values in first-seen order; for example, methods
                // (DELIVERY, CARD), (DELIVERY, CASH), (COLLECTION, CARD) give order types
                // [DELIVERY, COLLECTION] and payment types [CARD, CASH].
                if (!arrOrderType.contains(orderType)) {
                    arrOrderType.add(orderType);
                }
                if (!arrPaymentType.contains(paymentType)) {
                    arrPaymentType.add(paymentType);
                }
            }
        }
        if (!arrOrderType.contains("DELIVERY")) holder.imgDelivery.setVisibility(View.GONE);
        else holder.imgDelivery.setVisibility(View.VISIBLE);
        if (!arrOrderType.contains("COLLECTION")) holder.imgCollection.setVisibility(View.GONE);
        else holder.imgCollection.setVisibility(View.VISIBLE);
        if (arrPaymentType.contains("CARD")) holder.imgCard.setVisibility(View.VISIBLE);
        else holder.imgCard.setVisibility(View.GONE);
        if (!arrPaymentType.contains("CASH")) holder.imgCash.setVisibility(View.GONE);
        else holder.imgCash.setVisibility(View.VISIBLE);
        // Each payment method adds its values to both lists when they are new, so both lists are
        // empty together only when the branch has no payment methods at all.
        if (arrOrderType.size() == 0 && arrPaymentType.size() == 0) {
            holder.viewPaymentMethod.setVisibility(View.GONE);
        } else {
            holder.viewPaymentMethod.setVisibility(View.VISIBLE);
        }
        // Reset to the default look (no discount label, disclosure arrow visible) before the
        // discount check, so a reused holder loses any earlier discount label.
        holder.tvStartOrder.setVisibility(View.GONE);
        holder.imgDisclosure.setVisibility(View.VISIBLE);

        // Only the first rule in iteration order is shown, even when the branch has several.
        if (getItem(position).getOrderDiscountRules() != null) {
            if (getItem(position).getOrderDiscountRules().size() > 0) {
                holder.tvStartOrder.setVisibility(View.VISIBLE);
                holder.imgDisclosure.setVisibility(View.GONE);
                holder.tvStartOrder.setTextColor(context.getResources().getColor(R.color.white));
                holder.tvStartOrder.setBackground(context.getResources().getDrawable(R.drawable.box_red));
                OrderDiscountRule discountRule = (OrderDiscountRule) getItem(position).getOrderDiscountRules().toArray()[0];
                // chargeMode 1 is a fixed amount shown as currency; any other mode treats the
                // discount as a fraction, so 0.15 becomes 15 and shows "15% OFF", and 0.125 gives
                // 12.5, which Math.round turns into 13.
                if (discountRule.getChargeMode() == 1) {
                    holder.tvStartOrder.setText(Util.convertStringCurrencyFomatter(context, company, discountRule.getDiscount()) + " OFF");
                } else {
                    holder.tvStartOrder.setText(Math.round(discountRule.getDiscount().floatValue() * 100.0F) + "% OFF");
                }
            }
        }
        // Subtitle text: cuisine labels for a PORTAL company, the address for a RESTAURANT
        // company, and empty for any other company type.
        StringBuffer sb = new StringBuffer();
        if (company.getCompanyType().equals("PORTAL") && getItem(position).getCuisineTypes() != null) {
            Collection<CuisineType> cuisineTypes = getItem(position).getCuisineTypes();
            for (int i = 0; i < cuisineTypes.size(); i++) {
                CuisineType cuisine = (CuisineType) cuisineTypes.toArray()[i];
                // Known cuisine names map to localized string resources; an unknown name is
                // appended as is, so [PIZZA, TAPAS] gives the localized pizza label, then ",
                // TAPAS".
                if (cuisine.getName().equals("CHINESE"))
                    sb.append(context.getResources().getString(R.string.CHINESE));
                else if (cuisine.getName().equals("PIZZA"))
                    sb.append(context.getResources().getString(R.string.PIZZA));
                else if (cuisine.getName().equals("THAI"))
                    sb.append(context.getResources().getString(R.string.THAI));
                else if (cuisine.getName().equals("INDIAN"))
                    sb.append(context.getResources().getString(R.string.INDIAN));
                else if (cuisine.getName().equals("BURGERS"))
                    sb.append(context.getResources().getString(R.string.BURGERS));
                else if (cuisine.getName().equals("MALAYSIAN"))
                    sb.append(context.getResources().getString(R.string.MALAYSIAN));
                else if (cuisine.getName().equals("JAPANESE"))
                    sb.append(context.getResources().getString(R.string.JAPANESE));
                else if (cuisine.getName().equals("LEBANESE"))
                    sb.append(context.getResources().getString(R.string.LEBANESE));
                else if (cuisine.getName().equals("SUSHI"))
                    sb.append(context.getResources().getString(R.string.SUSHI));
                else if (cuisine.getName().equals("PAKISTANI"))
                    sb.append(context.getResources().getString(R.string.PAKISTANI));
                else if (cuisine.getName().equals("AMERICAN"))
                    sb.append(context.getResources().getString(R.string.AMERICAN));
                else if (cuisine.getName().equals("ITALIAN"))
                    sb.append(context.getResources().getString(R.string.ITALIAN));
                else if (cuisine.getName().equals("MEXICAN"))
                    sb.append(context.getResources().getString(R.string.MEXICAN));
                else if (cuisine.getName().equals("BAKERY"))
                    sb.append(context.getResources().getString(R.string.BAKERY));
                else if (cuisine.getName().equals("HALAL"))
                    sb.append(context.getResources().getString(R.string.HALAL));
                else if (cuisine.getName().equals("BANGLADESHI"))
                    sb.append(context.getResources().getString(R.string.BANGLADESHI));
                else if (cuisine.getName().equals("FISH&CHIPS"))
                    sb.append(context.getResources().getString(R.string.FISH_CHIPS));
                else if (cuisine.getName().equals("KEBAB"))
                    sb.append(context.getResources().getString(R.string.KEBAB));
                else if (cuisine.getName().equals("CANTONESE"))
                    sb.append(context.getResources().getString(R.string.CANTONESE));
                else if (cuisine.getName().equals("VEGETERIAN"))
                    sb.append(context.getResources().getString(R.string.VEGETERIAN));
                else if (cuisine.getName().equals("HEALTHY"))
                    sb.append(context.getResources().getString(R.string.HEALTHY));
                else if (cuisine.getName().equals("SANDWICHES"))
                    sb.append(context.getResources().getString(R.string.SANDWICHES));
                else if (cuisine.getName().equals("CHICKEN"))
                    sb.append(context.getResources().getString(R.string.CHICKEN));
                else if (cuisine.getName().equals("CURRY"))
                    sb.append(context.getResources().getString(R.string.CURRY));
                else if (cuisine.getName().equals("BREAKFAST"))
                    sb.append(context.getResources().getString(R.string.BREAKFAST));
                else if (cuisine.getName().equals("FROZEN"))
                    sb.append(context.getResources().getString(R.string.FROZEN));
                else if (cuisine.getName().equals("LUNCH"))
                    sb.append(context.getResources().getString(R.string.LUNCH));
                else if (cuisine.getName().equals("SALADS"))
                    sb.append(context.getResources().getString(R.string.SALADS));
                else if (cuisine.getName().equals("DOUGHNUTS"))
                    sb.append(context.getResources().getString(R.string.DOUGHNUTS));
                else if (cuisine.getName().equals("BRITISHMEALS"))
                    sb.append(context.getResources().getString(R.string.BRITISHMEALS));
                else if (cuisine.getName().equals("GROCERY"))
                    sb.append(context.getResources().getString(R.string.GROCERY));
                else if (cuisine.getName().equals("COFFEE"))
                    sb.append(context.getResources().getString(R.string.COFFEE));
                else if (cuisine.getName().equals("SWEETS"))
                    sb.append(context.getResources().getString(R.string.SWEETS));
                else if (cuisine.getName().equals("AFRO-CARIBBEAN"))
                    sb.append(context.getResources().getString(R.string.AFRO_CARIBBEAN));
                else if (cuisine.getName().equals("MEDITERRANEAN"))
                    sb.append(context.getResources().getString(R.string.MEDITERRANEAN));
                else if (cuisine.getName().equals("GOURMET"))
                    sb.append(context.getResources().getString(R.string.GOURMET));
                else if (cuisine.getName().equals("BBQ"))
                    sb.append(context.getResources().getString(R.string.BBQ));
                else if (cuisine.getName().equals("FASTFOOD"))
                    sb.append(context.getResources().getString(R.string.FASTFOOD));
                else if (cuisine.getName().equals("STEAKS"))
                    sb.append(context.getResources().getString(R.string.STEAKS));
                else if (cuisine.getName().equals("CONVENIENCE"))
                    sb.append(context.getResources().getString(R.string.CONVENIENCE));
                else if (cuisine.getName().equals("GROCERIES"))
                    sb.append(context.getResources().getString(R.string.GROCERIES));
                else if (cuisine.getName().equals("BUTCHERS"))
                    sb.append(context.getResources().getString(R.string.BUTCHERS));
                else if (cuisine.getName().equals("CAKES"))
                    sb.append(context.getResources().getString(R.string.CAKES));
                else if (cuisine.getName().equals("NEWSAGENTS"))
                    sb.append(context.getResources().getString(R.string.NEWSAGENTS));
                else if (cuisine.getName().equals("VEGAN"))
                    sb.append(context.getResources().getString(R.string.VEGAN));
                else if (cuisine.getName().equals("INTERNATIONAL"))
                    sb.append(context.getResources().getString(R.string.INTERNATIONAL));
                else if (cuisine.getName().equals("EGYPTIAN"))
                    sb.append(context.getResources().getString(R.string.EGYPTIAN));
                else if (cuisine.getName().equals("AFGHANI"))
                    sb.append(context.getResources().getString(R.string.AFGHANI));
                else if (cuisine.getName().equals("ARABIC"))
                    sb.append(context.getResources().getString(R.string.ARABIC));
                else if (cuisine.getName().equals("ALGERIAN"))
                    sb.append(context.getResources().getString(R.string.ALGERIAN));
                else if (cuisine.getName().equals("ETHIOPIAN"))
                    sb.append(context.getResources().getString(R.string.ETHIOPIAN));
                else if (cuisine.getName().equals("BOSNIAN"))
                    sb.append(context.getResources().getString(R.string.BOSNIAN));
                else if (cuisine.getName().equals("INDONESIAN"))
                    sb.append(context.getResources().getString(R.string.INDONESIAN));
                else if (cuisine.getName().equals("IRAQI"))
                    sb.append(context.getResources().getString(R.string.IRAQI));
                else if (cuisine.getName().equals("YEMENI"))
                    sb.append(context.getResources().getString(R.string.YEMENI));
                else if (cuisine.getName().equals("LEVANTINE"))
                    sb.append(context.getResources().getString(R.string.LEVANTINE));
                else if (cuisine.getName().equals("MOROCCAN"))
                    sb.append(context.getResources().getString(R.string.MOROCCAN));
                else if (cuisine.getName().equals("NIGERIAN"))
                    sb.append(context.getResources().getString(R.string.NIGERIAN));
                else if (cuisine.getName().equals("PERSIAN"))
                    sb.append(context.getResources().getString(R.string.PERSIAN));
                else if (cuisine.getName().equals("SUDANESE"))
                    sb.append(context.getResources().getString(R.string.SUDANESE));
                else if (cuisine.getName().equals("SYRIAN"))
                    sb.append(context.getResources().getString(R.string.SYRIAN));
                else if (cuisine.getName().equals("TURKISH"))
                    sb.append(context.getResources().getString(R.string.TURKISH));
                else if (cuisine.getName().equals("TUNISIAN"))
                    sb.append(context.getResources().getString(R.string.TUNISIAN));
                else if (cuisine.getName().equals("UZBEKI"))
                    sb.append(context.getResources().getString(R.string.UZBEKI));
                else sb.append(cuisine.getName());
                // Not add , in last item
                if (i != cuisineTypes.size() - 1) {
                    // Items are joined with ", " after every entry except the last, so one cuisine
                    // gives no separator.
                    sb.append(", ");
                }
            }
        } else if (company.getCompanyType().equals("RESTAURANT")) {
            if (getItem(position) != null && getItem(position).getAddressLine2() != null && !getItem(position).getAddressLine2().equals("")) {
                sb.append(getItem(position).getAddressLine1() + ", " + getItem(position).getAddressLine2() + ", " + getItem(position).getPostCode());
            } else {
                sb.append(getItem(position).getAddressLine1() + ", " + getItem(position).getPostCode());
            }
        }
        // If the logo URL is null, imgLogo shows the layout's placeholder, so a recycled holder
        // does not keep the previous branch's logo.
        if (getItem(position).getLocationWebLogoUrl() != null) {
            locationWebLogoUrl = getItem(position).getLocationWebLogoUrl();
            // A non-null but empty URL leaves the logo INVISIBLE rather than showing the
            // placeholder image.
            if (!locationWebLogoUrl.isEmpty() && locationWebLogoUrl.length() > 0) {
                holder.imgLogo.setVisibility(View.VISIBLE);
                // The Cloudinary public id is taken as the last "/"-separated segment of the
                // stored URL; for example, ".../folder/logo.png" gives "logo.png".
                final String[] split = locationWebLogoUrl.split("/");
                final String publicId = split[split.length - 1];
                // Builds an HTTPS Cloudinary URL with automatic quality and format, which the
                // responsive step below then sizes.
                final Url urlResponsive = MediaManager.get().url().secure(true)
                        .transformation(new com.cloudinary.Transformation().quality("auto").fetchFormat("auto")).publicId(publicId);
                // The responsive URL is produced only after imgLogo has been measured, using its
                // width and height with "fit" crop and "center" gravity, so the callback may run
                // after this bind returns.
                MediaManager.get().responsiveUrl(true, true,
                        "fit",
                        "center")
                        .generate(urlResponsive, holder.imgLogo, new ResponsiveUrl.Callback() {
                            @Override
                            public void onUrlReady(Url url) {
                                // Picasso then fits and center-crops the sized image into the view
                                // with the shared rounded transformation, and shows no_image while
                                // loading and on error.
                                Picasso.get()
                                        .load(url.generate())
                                        .fit()
                                        .centerCrop()
                                        .transform(transformation)
                                        .placeholder(R.drawable.no_image)
                                        .error(R.drawable.no_image)
                                        .into(holder.imgLogo);
                            }
                        });
            } else {
                holder.imgLogo.setVisibility(View.INVISIBLE);
            }
        } else {
            // With no URL at all, the bundled no_image drawable is shown instead of a remote logo.
            holder.imgLogo.setImageResource(R.drawable.no_image);
            holder.imgLogo.setVisibility(View.VISIBLE);
        }
        holder.tvName.setText(String.valueOf(getItem(position).getName()));
        // Outside business mode the subtitle built above is shown; in business mode the subtitle
        // is replaced by the branch's subcategory names.
        if (!activity.isBusiness) holder.tvAddress.setText(sb.toString());
        else {
            StringBuilder builder = new StringBuilder();
            if(getItem(position).getBusinessSubCategories() != null) {
                List<BusinessSubCategory> subCategoryList = new LinkedList<>();
                for(BusinessSubCategory subCategory : getItem(position).getBusinessSubCategories()) {
                    // Subcategories named "any" or matching the current category name are dropped,
                    // both compared case-insensitively; for example, category "Food" with [Any,
                    // Food, Bakery, Cafe] shows "Bakery, Cafe".
                    if (!subCategory.getName().equalsIgnoreCase("any") && businessCategory != null && (!subCategory.getName().equalsIgnoreCase(businessCategory.getName()))) {
                        subCategoryList.add(subCategory);
                    }
                }
                for(int i=0; i < subCategoryList.size(); i++ ) {
                    builder.append(((BusinessSubCategory)subCategoryList.toArray()[i]).getName());
                    if (i != subCategoryList.size()-1) {
                        builder.append(", ");
                    }
                }
            }
            holder.tvAddress.setText(builder.toString());
        }
        // Same metadata scan as for reviews, this time for minDeliveryAmount; if the key appears
        // more than once the last value wins.
        if (locationMetaDatas != null) {
            for(LocationMetaData metaData : locationMetaDatas){
                if(metaData.getParamName().equals("minDeliveryAmount")){
                    minAmount = Double.valueOf(metaData.getParamValue());
                }
            }
        }
        // The minimum-order row is hidden when no amount was found, for PORTAL companies, or in
        // collection mode; otherwise the amount is formatted as currency.
        if (minAmount == null || company.getCompanyType().equals("PORTAL") || isOrderCollection == true) {
            holder.lnMinOrder.setVisibility(View.GONE);
        } else {
            holder.tvMinOrder.setText(Util.convertStringCurrencyFomatter(context, company, BigDecimal.valueOf(minAmount)));
            holder.lnMinOrder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Matches the postcode against each delivery zone's zip code, ignoring case; if several zones
     * match, the last one wins, and no match gives null.
     */
    private DeliveryZone getDeliveryZone(Branch branch, String strPostCode) {
        DeliveryZone deliveryZoneObj = null;
        for (DeliveryZone deliveryZone : branch.getDeliveryZones()) {
            if (deliveryZone.getZipCode().toLowerCase().equals(strPostCode.toLowerCase())) {
                deliveryZoneObj = deliveryZone;
            }
        }
        return deliveryZoneObj;
    }

    /**
     * Both area and city must match, ignoring case; a null zone collection or no match returns
     * null, and if several zones match the last one wins.
     */
    private DeliveryZone getDeliveryZone(Branch branch, String strCity, String strArea) {
        DeliveryZone deliveryZoneObj = null;
        Collection<DeliveryZone> deliveryZones = branch.getDeliveryZones();
        if (deliveryZones != null) {
            for (DeliveryZone deliveryZone : branch.getDeliveryZones()) {
                if (deliveryZone.getArea().toLowerCase().equals(strArea.toLowerCase()) && deliveryZone.getCity().toLowerCase().equals(strCity.toLowerCase())) {
                    deliveryZoneObj = deliveryZone;
                }
            }
        }
        return deliveryZoneObj;
    }

    /**
     * Drops the last three characters and then all spaces; for example, "AB12 3CD" becomes "AB12 "
     * and then "AB12". Null or "" gives "", and a non-empty postcode shorter than three characters
     * makes substring throw.
     */
    private String getOutCodeFromPostCode(String postCode) {
        String outCode = "";
        if (postCode != null && !postCode.equals("")) {
            outCode = postCode.substring(0, postCode.length() - 3);
            outCode = outCode.replace(" ", "");
        }
        return outCode;
    }

    /**
     * Removes spaces and returns the single character at index 3; for example, "AB12 3CD" becomes
     * "AB123CD" and gives "2". A non-empty postcode with fewer than four characters left makes
     * substring throw.
     */
    private String getSecondPartCodeFromPostCode(String postCode) {
        String secondPart = "";
        if (postCode != null && !postCode.equals("")) {
            secondPart = postCode.replace(" ", "").substring(3, 4);
            secondPart = secondPart.replace(" ", "");
        }
        return secondPart;
    }

    /**
     * Confirmation shown before switching stores while the basket holds items; it cannot be
     * dismissed by back or an outside tap, so the user must pick OK or Cancel.
     */
    private void showDialogChangeStore(final View view, final Branch branch) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(context.getResources().getString(R.string.change_store))
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The basket is cleared before the new branch is requested, so confirming
                        // empties it even if the fetch later fails.
                        activity.clearAllBasket();
                        findBranchByID(branch);
                        // Disabling the tapped card for 3000 ms stops repeated taps from starting
                        // several fetches and dialogs.
                        view.setEnabled(false);
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view.setEnabled(true);
                            }
                        }, 3000);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                    // Cancel leaves the basket and the current store unchanged.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then fetches the full branch off the main
     * thread; the result is handled on the main thread in onPostExecute.
     */
    private void findBranchByID(final Branch branch) {
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage(activity.getResources().getString(R.string.alert_waiting));
        mProgressBar.show();
        // Load the full branch in the background and open its menu when it arrives
        final BranchService newBranchService = new BranchService();
        // Each call builds its own service and RestTemplate, so no HTTP client state is shared
        // between fetches.
        newBranchService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Branch>() {

            @Override
            protected Branch doInBackground(Void... params) {
                try {
                    // Any exception is printed and turned into a null result, which onPostExecute
                    // reports with a "Response Error" toast.
                    return newBranchService.findBranchByID(false, branch.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Branch result) {
                // If the activity is finishing, the progress dialog is closed and nothing opens.
                if (activity.isFinishing()) {
                    mProgressBar.cancel();
                    return;
                }
                // On success the fetched branch becomes the activity's current branch before the
                // menu dialog opens.
                if (result != null) {
                    mProgressBar.cancel();
                    activity.branch = result;
                    // With reviews, the dialog also gets the count and average from the metadata;
                    // either may still be null if its key is missing.
                    if (result.getHasReviews()) {
                        Double averageReviewScore = null;
                        Integer reviewCount = null;
                        Collection<LocationMetaData> locationMetaDatas = result.getLocationMetaDatas();
                        if (locationMetaDatas != null) {
                            for(LocationMetaData obj : locationMetaDatas){
                                if(obj.getParamName().equals("reviewCount")){
                                    reviewCount = Integer.valueOf(obj.getParamValue());
                                }
                                if(obj.getParamName().equals("averageReviewScore")){
                                    averageReviewScore = Double.valueOf(obj.getParamValue());
                                }
                            }
                        }
                        MenuDialog newMenuDialog = new MenuDialog(result, reviewCount, averageReviewScore,isOrderCollection,activity.isBusiness,businessCategory);
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        // commitAllowingStateLoss lets the dialog be added even after the activity
                        // has saved its state, where a plain commit would throw; the cost is that
                        // this add may be lost if the activity is recreated.
                        ft.add(newMenuDialog, "store_dialog").commitAllowingStateLoss();
                    } else {
                        MenuDialog newMenuDialog = new MenuDialog(result,isOrderCollection,activity.isBusiness,businessCategory);
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        ft.add(newMenuDialog, "store_dialog").commitAllowingStateLoss();
                    }
                }else {
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    @Override
    public int getItemCount() {
        // A null collection gives zero rows, so no bind or lookup is attempted.
        return branches == null ? 0 : branches.size();
    }

    /**
     * Converts the collection to an array on every call; i must lie in [0, size), or
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public Branch getItem(int i) {
        return (Branch) branches.toArray()[i];
    }

    /**
     * Caches the row's child views once, at inflation, so onBindViewHolder can set them without
     * repeated findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        View viewPaymentMethod;
        ImageView imgLogo, imgDelivery, imgCollection, imgCard, imgCash, imgDisclosure;
        TextView tvName, tvAddress, tvDeliveryFee, tvMinOrder, tvPostCode, tvIsOpen, tvCountReviews, tvStartOrder;
        LinearLayout lnReviews, lnMinOrder;
        RatingBar ratingBar;


        public MyViewHolder(View itemView) {
            super(itemView);
            imgLogo = itemView.findViewById(R.id.img_picture);
            imgDelivery = itemView.findViewById(R.id.img_delivery);
            imgCollection = itemView.findViewById(R.id.img_collection);
            imgCard = itemView.findViewById(R.id.img_card);
            imgCash = itemView.findViewById(R.id.img_cash);
            viewPaymentMethod = itemView.findViewById(R.id.view_paymentMethod);
            tvName = itemView.findViewById(R.id.tv_name);
            tvAddress = itemView.findViewById(R.id.tv_address);
            tvDeliveryFee = itemView.findViewById(R.id.tv_delivery_fee);
            tvMinOrder = itemView.findViewById(R.id.tv_min_order);
            tvPostCode = itemView.findViewById(R.id.tv_post_code);
            tvIsOpen = itemView.findViewById(R.id.tv_is_open);
            tvStartOrder = itemView.findViewById(R.id.tv_start_order);
            imgDisclosure = itemView.findViewById(R.id.img_disclosure);
            lnReviews = itemView.findViewById(R.id.ln_reviews);
            lnMinOrder = itemView.findViewById(R.id.ln_min_order);
            ratingBar = itemView.findViewById(R.id.rate_num_star);
            tvCountReviews = itemView.findViewById(R.id.tv_count_reviews);
            // The listener is attached once per holder and reads the position at tap time, so it
            // follows the row the holder is currently bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // getAdapterPosition() returns NO_POSITION (-1) while the holder is being
                    // removed or rebound. A tap at that moment is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Looks up the tapped branch from the current collection, in the same order as
                    // getItem.
                    Branch branch = (Branch) branches.toArray()[getAdapterPosition()];
                    // The confirmation appears only when the activity has both branchId and
                    // branchIdMenu set (not -1), the tapped branch differs from branchIdMenu, and
                    // the cart is not empty. For example, with two items in the cart and
                    // branchIdMenu 7, tapping branch 9 asks first, while tapping branch 7 opens it
                    // directly.
                    if (activity.branchId != -1 && activity.branchIdMenu != -1 && branch.getId().intValue() != activity.branchIdMenu && activity.shoppingCart.getItemCount() != 0) {
                        showDialogChangeStore(view, branch);
                    } else {
                        findBranchByID(branch);
                        // Same 3000 ms guard as after confirmation, blocking repeat taps while the
                        // fetch runs.
                        view.setEnabled(false);
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view.setEnabled(true);
                            }
                        }, 3000);
                    }
                }
            });
        }
    }
}
