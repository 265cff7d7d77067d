/*
 * Binds a collection of products to list rows, each showing an optional photo, a name, a price and
 * a description. The name and description are chosen by comparing the activity's languageCountry
 * with the menu's second and third languages, otherwise using the first-language fields. getView
 * inflates the item_product layout only when no recycled row is offered, and caches the row's
 * child views in a ViewHolder kept as the view tag. Photo URLs are reduced to a Cloudinary public
 * id, given automatic quality and format, sized to the image view, and then loaded by Picasso.
 */
package evnelia.com.evnelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenix.core.model.Menu;
import com.selnenix.core.model.Product;
import com.cloudinary.Transformation;
import com.cloudinary.Url;
import com.cloudinary.android.MediaManager;
import com.cloudinary.android.ResponsiveUrl;
import com.ordertiger.R;
import com.squareup.picasso.Picasso;

import java.util.Collection;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.Util;

public class ProductAdapter extends BaseAdapter {

	private MainActivity activity;
	private Context context;
	private Collection<Product> products;
	private Menu menu; 

	public ProductAdapter(Context context, Collection<Product> products, final MainActivity activity, Menu menu) {
		this.context = context;
		this.products = products;
		this.activity = activity;
		this.menu = menu;
	}

	@Override
	public int getCount() {
		return products == null ? 0 : products.size();
	}

	@Override
	public Product getItem(int position) {
		// Builds a fresh array from the collection on every call, so positions follow the
		// collection's iteration order. A position past the size throws
		// ArrayIndexOutOfBoundsException.
		return (Product) products.toArray()[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay tied to a product if the collection
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Reusing the holder from a recycled row's tag avoids repeating findViewById on each bind.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product, parent, false);

			viewHolder.imgProduct = (ImageView) convertView.findViewById(R.id.img_product);
			viewHolder.itemName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.itemPrice = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.itemDescription = (TextView) convertView.findViewById(R.id.tv_description);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String url = getItem(position).getProductPhotoUrl();

		// Every branch sets imgProduct's visibility because a recycled row may still carry the
		// previous product's state.
		if (url != null) {
			if(!url.isEmpty() && url.length() > 0){
				viewHolder.imgProduct.setVisibility(View.VISIBLE);
				// The Cloudinary public id is the last path segment of the stored photo URL
				String[] fileName = url.split("/");
				// For a URL ending in "/menu/abc.jpg" the public id is "abc.jpg", with the
				// extension kept.
				String publicId = fileName[fileName.length-1];

				Url cloudinaryUrl = MediaManager.get().url().secure(true).transformation(new Transformation().quality("auto").fetchFormat("auto")).publicId(publicId);
				// The anonymous callback can only capture an effectively final reference, hence
				// this copy.
				final ViewHolder finalViewHolder = viewHolder;
				MediaManager.get().responsiveUrl(ResponsiveUrl.Preset.AUTO_FILL).generate(cloudinaryUrl, viewHolder.imgProduct, new ResponsiveUrl.Callback() {
					@Override
					public void onUrlReady(Url url) {  Picasso.get() .load(url.generate()) .fit() .placeholder(R.drawable.no_image) .error(R.drawable.no_image) .into(finalViewHolder.imgProduct);
					}
				});

			}else{
				viewHolder.imgProduct.setVisibility(View.GONE);
			}
		}
		else{
			viewHolder.imgProduct.setVisibility(View.GONE);
		}

		// language2 is checked first, so if a locale equals both language2 and language3, the
		// second-language name wins.
		if (activity.languageCountry.equals(menu.getLanguage2())) {
			viewHolder.itemName.setText(getItem(position).getName2());
		} else {
			if (activity.languageCountry.equals(menu.getLanguage3())) {
				viewHolder.itemName.setText(getItem(position).getName3());
			} else {
				viewHolder.itemName.setText(getItem(position).getName1());
			}
		}

		// Only a price whose String.valueOf form is exactly "0.00" is hidden. Forms such as "0" or
		// "0.0" are still shown.
		if (String.valueOf(getItem(position).getPrice()).equals("0.00")) { viewHolder.itemPrice.setVisibility(View.GONE);
		} else {
			viewHolder.itemPrice.setVisibility(View.VISIBLE);
			viewHolder.itemPrice.setText(Util.convertStringCurrencyFomatter(activity, activity.company, getItem(position).getPrice())); 
		}

		// The description follows the same language order as the name. A null or empty description
		// hides the view so that stale text from a recycled row is not shown.
		if (activity.languageCountry.equals(menu.getLanguage2())) {
			if(getItem(position).getDescription2() != null){
				if(!getItem(position).getDescription2().equals("")){
					viewHolder.itemDescription.setVisibility(View.VISIBLE); viewHolder.itemDescription.setText(getItem(position).getDescription2());
				}else{ viewHolder.itemDescription.setVisibility(View.GONE);
				}
			}else{ viewHolder.itemDescription.setVisibility(View.GONE);
			}
		} else {
			if (activity.languageCountry.equals(menu.getLanguage3())) {
				if(getItem(position).getDescription3() != null){
					if(!getItem(position).getDescription3().equals("")){
						viewHolder.itemDescription.setVisibility(View.VISIBLE); viewHolder.itemDescription.setText(getItem(position).getDescription3());
					}else{ viewHolder.itemDescription.setVisibility(View.GONE);
					}
				}else{ viewHolder.itemDescription.setVisibility(View.GONE);
				}
			} else {
				if(getItem(position).getDescription() != null){
					if(!getItem(position).getDescription().equals("")){
						viewHolder.itemDescription.setVisibility(View.VISIBLE); viewHolder.itemDescription.setText(getItem(position).getDescription());
					}else{ viewHolder.itemDescription.setVisibility(View.GONE);
					}
				}else{ viewHolder.itemDescription.setVisibility(View.GONE);
				}
			}
		} return convertView;
	}

	/**
	 * Holds the four child views of one inflated row, stored as that row's tag.
	 */
	class ViewHolder {

		ImageView imgProduct;
		TextView itemName;
		TextView itemPrice;
		TextView itemDescription;

	}

}
