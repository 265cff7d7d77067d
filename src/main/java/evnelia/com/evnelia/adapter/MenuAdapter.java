/*
 * Shows one RecyclerView list that mixes category header rows with product rows. listHEADER holds
 * the adapter positions of the headers in the same order as categories, so header i shows the i-th
 * category, and a product row finds its product by subtracting the headers placed before it.
 * Binding a header chooses the display language by comparing activity.languageCountry with the
 * menu's second and third languages, and stores the chosen index in activity.intLanguage. Product
 * rows read that shared index, so they show whatever language the most recent header bind left.
 * Product images get a Cloudinary responsive URL and are loaded by Picasso, and a tap passes the
 * product to the RecyclerViewClickListener.
 */
package evnelia.com.evnelia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnenix.core.model.Category;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.Product;
import com.cloudinary.Url;
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.ResponsiveUrl;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.ordertiger.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.Util;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes. getItemViewType returns them, and onCreateViewHolder and onBindViewHolder
     * branch on them.
     */
    private static final int HEADER_VIEW = 1;
    private static final int ITEM_VIEW = 2;

    // different type of views required for header and items.
    private List<Integer> listHEADER = new ArrayList<>();
    /**
     * When false, product rows fill in their description. onCreateViewHolder sets it to false each
     * time it creates a product holder.
     */
    private boolean isGridViewMenu = false;
    private RecyclerViewClickListener mListener;
    private Collection<Product> products;
    private Collection<Category> categories;
    private Company company;
    private Menu menu;
    private Context context;
    /**
     * Holds the shared language state: languageCountry is read, and intLanguage is written by
     * headers and read by products.
     */
    private MainActivity activity;
    /**
     * Rounded 5dp corners with no border, applied to every product image that Picasso loads.
     */
    private Transformation transformation = new RoundedTransformationBuilder()
            .borderColor(Color.BLACK)
            .borderWidthDp(0)
            .cornerRadiusDp(5)
            .oval(false)
            .build();

    public interface RecyclerViewClickListener {
        void onProductClick(Product item);
    }

    /**
     * listHEADER and categories must match by index, and header positions plus products must fill
     * getItemCount. Example: 2 categories, 3 products and listHEADER [0,3] give 5 rows; positions
     * 1, 2 and 4 show products 0, 1 and 2.
     */
    public MenuAdapter(Context context, Collection<Category> categories, Collection<Product> products, List<Integer> listHEADER, Company company, Menu menu, MainActivity activity, RecyclerViewClickListener mListener) {
        this.context = context;
        this.categories = categories;
        this.products = products;
        this.listHEADER = listHEADER;
        this.company = company;
        this.menu = menu;
        this.activity = activity;
        this.mListener = mListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header rows inflate with the adapter's context, and product rows inflate with the
        // parent's context.
        if (viewType == HEADER_VIEW) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_header_menu, parent, false);
            return new HeaderViewHolder(view);
        } else {
            isGridViewMenu = false;
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gridview_menu_new, parent, false);
            return new MenuAdapter.MyViewHolder(view, mListener);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // Every bound holder is marked non-recyclable, so RecyclerView does not give its view to
        // another position.
        viewHolder.setIsRecyclable(false);

        final int type = viewHolder.getItemViewType();

        if (type == HEADER_VIEW) {
            ((HeaderViewHolder) viewHolder).bindView(position);
        } else {
            ((MenuAdapter.MyViewHolder) viewHolder).bindView(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null category collection gives an empty list. Otherwise products must be non-null as
        // well.
        if (categories == null) return 0;
        return categories.size() + products.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Linear scan: a position is a header only if it appears in listHEADER.
        for (int i = 0; i < listHEADER.size(); i++) {
            if (position == listHEADER.get(i)) {
                return HEADER_VIEW;
            }
        }
        return ITEM_VIEW;
    }

    public boolean isHeader(int position) {
        return getItemViewType(position) == HEADER_VIEW;
    }

    @Override
    public long getItemId(int pos) {
        // The id is just the position, so it stays the same only while the list does not change.
        return pos;
    }

    // LAYOUT FOR HEADER TEXT OR CATEGORY.
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView itemCategory, itemDescription;

        public HeaderViewHolder(View view) {
            super(view);
            itemCategory = view.findViewById(R.id.tv_category);
            itemDescription = view.findViewById(R.id.tv_description);
        }

        /**
         * Finds the index i of this position in listHEADER and shows the i-th category in the
         * collection's iteration order. If the position is not found, the row keeps the text of
         * its layout.
         */
        public void bindView(int pos) {
            for (int i = 0; i < listHEADER.size(); i++) {
                if (listHEADER.get(i) == pos) {
                    setHeader((Category) categories.toArray()[i]);
                    break;
                }
            }
        }

        private void setHeader(Category category) {
            String des = "";
            // languageCountry must be non-null. Any value that matches neither the second nor the
            // third language falls back to language 1.
            if (activity.languageCountry.equals(menu.getLanguage2())) {
                itemCategory.setText(category.getName2());
                activity.intLanguage = 2;
            } else if (activity.languageCountry.equals(menu.getLanguage3())) {
                itemCategory.setText(category.getName3());
                activity.intLanguage = 3;
            } else {
                itemCategory.setText(category.getName1());
                activity.intLanguage = 1;
            }

            // A null description leaves des empty, and that hides the description view below.
            if (activity.intLanguage == 2) {
                if (category.getDescription2() != null) {
                    des = category.getDescription2();
                }
            } else if (activity.intLanguage == 3) {
                if (category.getDescription3() != null) {
                    des = category.getDescription3();
                }
            } else {
                if (category.getDescription1() != null) {
                    des = category.getDescription1();
                }

            }

            if (!des.equals("")) {
                itemDescription.setVisibility(View.VISIBLE);
                itemDescription.setText(des);
            } else {
                itemDescription.setVisibility(View.GONE);
            }
        }

    }


    // LAYOUT FOR MENU ITEMS
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView itemName, itemPrice, itemDescription;
        private RecyclerViewClickListener mListener;
        public ImageView imgProduct;

        public MyViewHolder(View view, RecyclerViewClickListener mListener) {
            super(view);
            this.mListener = mListener;
            itemName = view.findViewById(R.id.tv_name);
            itemPrice = view.findViewById(R.id.tv_price);
            imgProduct = view.findViewById(R.id.img_product);
            itemDescription = view.findViewById(R.id.tv_description);
            view.setOnClickListener(this);
        }

        public void bindView(int pos) {
            // toArray builds a new array on every bind, so the cost grows with the product count.
            Product item = (Product) products.toArray()[getRealPosition(pos)];

            if (item.getProductPhotoUrl() != null) {
                String url = item.getProductPhotoUrl();
                // The public id is the last path segment; for example, ".../folder/abc.jpg" gives
                // "abc.jpg".
                if (!url.isEmpty() && url.length() > 0) {
                    String[] split = url.split("/");
                    String public_id = split[split.length - 1];
                    // Requests a secure URL with automatic quality and automatic format.
                    Url url1 = MediaManager.get().url().secure(true).transformation(new com.cloudinary.Transformation().quality("auto").fetchFormat("auto")).publicId(public_id);
                    // With AUTO_FILL, the URL is sized to imgProduct once it is measured. Picasso
                    // then loads it with the rounded transform and uses no_image as both
                    // placeholder and error image.
                    MediaManager.get().responsiveUrl(ResponsiveUrl.Preset.AUTO_FILL).generate(url1, imgProduct, new ResponsiveUrl.Callback() {
                        @Override
                        public void onUrlReady(Url url) {
                            Picasso.get().load(url.generate()).fit().transform(transformation).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(imgProduct);
                        }
                    });

                } else {
                    // An empty or missing URL hides the image instead of showing the placeholder.
                    imgProduct.setVisibility(View.GONE);
                }
            } else {
                imgProduct.setVisibility(View.GONE);
            }

            // Uses the language index that the most recent header bind left on the activity.
            if (activity.intLanguage == 2) {
                itemName.setText(item.getName2());
            } else if (activity.intLanguage == 3) {
                itemName.setText(item.getName3());
            } else {
                itemName.setText(item.getName1());
            }

            // In each language, a description that is null or empty hides the view; any other text
            // shows it.
            if (!isGridViewMenu) {
                if (activity.intLanguage == 2) {
                    if (item.getDescription2() != null) {
                        if (!item.getDescription2().equals("")) {
                            itemDescription.setVisibility(View.VISIBLE);
                            itemDescription.setText(item.getDescription2());
                        } else {
                            itemDescription.setVisibility(View.GONE);
                        }
                    } else {
                        itemDescription.setVisibility(View.GONE);
                    }
                } else if (activity.intLanguage == 3) {
                    if (item.getDescription3() != null) {
                        if (!item.getDescription3().equals("")) {
                            itemDescription.setVisibility(View.VISIBLE);
                            itemDescription.setText(item.getDescription3());
                        } else {
                            itemDescription.setVisibility(View.GONE);
                        }
                    } else {
                        itemDescription.setVisibility(View.GONE);
                    }
                } else {
                    if (item.getDescription1() != null) {
                        if (!item.getDescription1().equals("")) {
                            itemDescription.setVisibility(View.VISIBLE);
                            itemDescription.setText(item.getDescription1());
                        } else {
                            itemDescription.setVisibility(View.GONE);
                        }
                    } else {
                        itemDescription.setVisibility(View.GONE);
                    }
                }
            }

            // Only a price whose string form is exactly "0.00" is hidden. Any other text, such as
            // "0", is formatted and shown.
            if (String.valueOf(item.getPrice()).equals("0.00")) {
                itemPrice.setVisibility(View.GONE);
            } else {
                itemPrice.setVisibility(View.VISIBLE);
                // Formats the price as currency based on the company.
                itemPrice.setText(Util.convertStringCurrencyFomatter(context, company, item.getPrice()));
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() can be NO_POSITION (-1) during layout changes. Such a tap is
            // ignored.
            if (this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Uses the same position-to-product mapping as bindView and passes the product to the
            // listener from the constructor.
            Product item = (Product) products.toArray()[getRealPosition(this.getAdapterPosition())];
            mListener.onProductClick(item);
        }

        // Maps an adapter position to a product index by subtracting the headers placed before it.
        private int getRealPosition(int pos) {
            // Walks the headers from last to first and stops at the first one placed before pos.
            // It then subtracts the count of headers up to and including that one. With listHEADER
            // [0,3], position 4 stops at i=2 and returns 2.
            for (int i = listHEADER.size(); i > 0; i--) {
                if (listHEADER.get(i - 1) < pos) {
                    return pos - i;
                }
            }
            // Reached when no header comes before pos, for example a product at position 0. It
            // then maps to the first product.
            return 0;
        }
    }

}
