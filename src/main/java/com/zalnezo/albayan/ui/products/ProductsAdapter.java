/*
 * Grid adapter for product cards, fed by either the English or the Arabic item list; each
 * constructor sets just one list and leaves the other null. getItemCount and bindItem use
 * whichever list is set, inflating item_products rows into ProductViewHolder and loading images
 * through the shared Volley image loader. Taps go from each holder to one static
 * ItemClickListener, set by setOnItemClickListener, which receives the adapter position.
 */
package com.zalnezo.albayan.ui.products;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.VolleyManager;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

public class ProductsAdapter extends RecyclerView.Adapter {

    /**
     * Only one of these two lists is set, depending on the constructor used.
     */
    private List<ProductList.ProductItem> productItems = null;
    private List<ArabicProductList.ArabicProductItem> arabicProductItems= null;
    /**
     * Static, so it holds the listener from the most recent setOnItemClickListener call, whichever
     * adapter made it, and every holder reports to it.
     */
    private static ItemClickListener itemClickListener;

    private Context context;

    public ProductsAdapter(Context context, List<ProductList.ProductItem> productItems) {
        this.context = context;
        this.productItems = productItems;
    }

    /**
     * The Boolean only selects this overload; its value is never read, so passing false still
     * builds an Arabic adapter.
     */
    public ProductsAdapter(Context context, List<ArabicProductList.ArabicProductItem> productItems, Boolean isArabic) {
        this.context = context;
        this.arabicProductItems = productItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    /**
     * Holders call this listener without a check, so it has to be set before any card is tapped.
     */
    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because createItemView always returns a ProductViewHolder.
        bindItem((ProductViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The English list is counted if it is set, otherwise the Arabic one; with neither set the
        // count is 0 and nothing is bound.
        int count = 0;

        if (productItems != null) {
            count = productItems.size();
        } else if(arabicProductItems != null){
            count = arabicProductItems.size();
        }


        return count;
    }

    public ProductViewHolder createItemView(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_products, parent, false);
        return new ProductViewHolder(itemView);
    }

    public void bindItem(ProductViewHolder holder, int position) {
        // The Arabic list is checked first here, the reverse of getItemCount; the constructors set
        // only one list, so both methods use the same one.
        if(arabicProductItems != null) {

                if (arabicProductItems.get(position).nameAr != null) {
                    holder.productName.setText(arabicProductItems.get(position).nameAr);
                }
                if (arabicProductItems.get(position).price != null) {
                    // The price goes through AppUtils.toArabicNumerals, then two spaces and the
                    // R.string.txt_aed currency are appended.
                    String tempString = AppUtils.toArabicNumerals(arabicProductItems.get(position).price)+ "  " + context.getResources().getString(R.string.txt_aed);
                    holder.productPrice.setText(tempString);
                }
            if (arabicProductItems.get(position).imageUrl != null) {
                // The image is requested with the logo for loading and error, then its URL is set
                // on the NetworkImageView.
                ImageLoader imageLoader = VolleyManager.getInstance(context).getImageLoader();
                imageLoader.get(arabicProductItems.get(position).imageUrl, ImageLoader.getImageListener(holder.productImage,
                        R.drawable.logo_navigationbar, R.drawable.logo_navigationbar));
                holder.productImage.setImageUrl(arabicProductItems.get(position).imageUrl, imageLoader);
            }
        } else if(productItems != null){
            if (productItems.get(position).name != null) {
                holder.productName.setText(productItems.get(position).name);
            }
            if (productItems.get(position).price != null) {
                // The English price is the server text plus " AED" with a single space.
                String tempString = productItems.get(position).price+ " AED" ;
                holder.productPrice.setText(tempString);
            }
            if (productItems.get(position).imageUrl != null) {
                ImageLoader imageLoader = VolleyManager.getInstance(context).getImageLoader();
                imageLoader.get(productItems.get(position).imageUrl, ImageLoader.getImageListener(holder.productImage,
                        R.drawable.logo_navigationbar, R.drawable.logo_navigationbar));
                holder.productImage.setImageUrl(productItems.get(position).imageUrl, imageLoader);
            }
        }

    }

    /**
     * Holds the price, image and name views of one card; tapping the card reports
     * getAdapterPosition to the shared listener.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        private TextView productPrice;
        private NetworkImageView productImage;
        private TextView productName;


        public ProductViewHolder(View itemView) {
            super(itemView);
            productImage = (NetworkImageView) itemView.findViewById(R.id.img_product);
            // A product without an image shows the logo.
            productImage.setDefaultImageResId(R.drawable.logo_navigationbar);
            productName = (TextView) itemView.findViewById(R.id.product_name);
            productPrice = (TextView) itemView.findViewById(R.id.product_price);
            itemView.findViewById(R.id.product_item_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }


    /**
     * Receives the tapped card's adapter position, which indexes the same list that was passed to
     * the adapter's constructor.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
