/*
 * Products tab: a two-column grid of products in which tapping a card opens ProductDetailActivity.
 * Each onResume sets the toolbar title and fetches the list again with the stored access token,
 * picking the English or Arabic endpoint by locale. The reply goes to showProducts or
 * showArabicProducts, which set up a new ProductsAdapter and register a click listener. The tapped
 * position indexes that same response list to read the product Id, which is passed as the
 * product_id extra.
 */
package com.zalnezo.albayan.ui.products;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnezo.albayan.AppLogger;
import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;

import java.util.List;

public class ProductsFragment extends ApiRequestBaseFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the grid is filled later from the fetch callback through
        // getView().
        return inflater.inflate(R.layout.fragment_products, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).showHomeToolbarTitle(getResources().getString(R.string.title_products));
        // Because the fetch happens in onResume, the list loads again each time the fragment
        // returns to the foreground, for example after the detail screen finishes.
        if (!AppUtils.isArabicLocale()) {
            ApiManager.getInstance(getContext())
                    .fetchProductList(PreferenceStore.getString(getContext(), "access_token"),
                            new ApiManager.ProductListListener() {
                                @Override
                                public void onProductsLoaded(List<ProductList.ProductItem> response) {
                                    showProducts(response);
                                    AppLogger.verbose("response ==-==", "" + response);
                                }
                            }, this, this);
        } else {
            ApiManager.getInstance(getContext())
                    .fetchProductSummaryList(PreferenceStore.getString(getContext(), "access_token"),
                            new ApiManager.ProductSummaryListListener() {
                                @Override
                                public void onProductSummariesLoaded(List<ArabicProductList.ArabicProductItem> response) {
                                    // The true passed here is the isArabic argument, which
                                    // showArabicProducts never reads.
                                    showArabicProducts(response, true);
                                    AppLogger.verbose("response ==-==", "" + response);
                                }
                            }, this, this);
        }
    }

    /**
     * A null reply changes nothing, so any adapter already on the grid stays in place.
     */
    private void showProducts(final List<ProductList.ProductItem> response) {
        if (response != null) {

            RecyclerView productsListView = (RecyclerView) getView().findViewById(R.id.recyclerView_products);


            // Each reply gets a new adapter, which replaces the one from the previous resume.
            final ProductsAdapter adapter = new ProductsAdapter(getContext(), response);
            productsListView.setAdapter(adapter);
            // Two columns per row.
            productsListView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            adapter.setOnItemClickListener(new ProductsAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Any Id of zero or more opens the detail screen; a negative Id ignores the
                    // tap.
                    if (response.get(position).id >= 0) {
                        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                        intent.putExtra("product_id", response.get(position).id);
                        startActivity(intent);
                    }

                }

            });
        }
    }

    /**
     * Same as showProducts for Arabic items, but it builds the adapter with the three-argument
     * constructor so the Arabic list is the one that gets set.
     */
    private void showArabicProducts(final List<ArabicProductList.ArabicProductItem> response, boolean isArabic) {
        if (response != null) {

            RecyclerView productsListView = (RecyclerView) getView().findViewById(R.id.recyclerView_products);


            final ProductsAdapter adapter = new ProductsAdapter(getContext(), response, true);
            productsListView.setAdapter(adapter);
            productsListView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            adapter.setOnItemClickListener(new ProductsAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (response.get(position).id >= 0) {
                        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                        intent.putExtra("product_id", response.get(position).id);
                        startActivity(intent);
                    }

                }

            });
        }
    }

}
