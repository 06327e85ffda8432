/*
 * Shows one product and lets the user buy a quantity of it. onCreate reads the product_id extra,
 * disables Buy and fetches the detail through ApiManager, picking the English or Arabic endpoint
 * by AppUtils.isArabicLocale; the reply fills the views through bindProduct or bindArabicProduct.
 * Each binder adds a watcher on the quantity field that recomputes totalPrice and enables Buy only
 * for a nonzero quantity. Buy leads to confirmPurchase, whose OK button posts a PurchaseRequest
 * and finishes the activity whatever status comes back. onResume hides Buy while the soft keyboard
 * is open.
 */
package com.zalnezo.albayan.ui.products;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.api.VolleyManager;
import com.zalnezo.albayan.ui.base.ApiRequestBaseActivity;
import com.zalnezo.albayan.ui.order.DeliveryOrder;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class ProductDetailActivity extends ApiRequestBaseActivity implements View.OnClickListener {
    /**
     * Assigned only when a detail reply is bound, so it stays null until then; the layout listener
     * in onResume checks for that.
     */
    private EditText quantityField;
    /**
     * Unit price times quantity from the last valid input; it starts at 0.0, so the first bind
     * shows a zero total.
     */
    private Double totalPrice = 0.0;
    /**
     * Display form of totalPrice with the currency; rewritten by the binders and by each watcher
     * call.
     */
    private String totalPriceText;
    /**
     * Returns the whole of source passed through AppUtils.toArabicNumerals, ignoring the start and
     * end range and the destination text.
     */
    private InputFilter quantityFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            return AppUtils.toArabicNumerals(source.toString());
        }
    };

    /**
     * Reads the product id and starts the detail request; the views are filled later, in the
     * listener callback.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        // A product without an image shows the logo.
        ((NetworkImageView) findViewById(R.id.product_detail_image)).setDefaultImageResId(R.drawable.logo_navigationbar);
        // The id is sent as a string; a missing extra becomes "0".
        String id = "" + getIntent().getIntExtra("product_id", 0);
        // Buy stays disabled until a quantity watcher sees a nonzero quantity.
        findViewById(R.id.buy).setEnabled(false);
        // The Arabic branch calls the alternate endpoint, whose reply carries the Arabic name and
        // description fields; in both branches the activity itself fills the two extra listener
        // arguments.
        if (!AppUtils.isArabicLocale()) {
            ApiManager.getInstance(this).fetchProductDetail(PreferenceStore.getString(this, "access_token"), new ApiManager.ProductDetailListener() {
                @Override
                public void onProductDetailLoaded(ProductDetail response) {
                    ProductDetailActivity.this.bindProduct(response);
                }
            }, this, this, id);
        } else {
            ApiManager.getInstance(this).fetchProductDetailAlt(PreferenceStore.getString(this, "access_token"), new ApiManager.ProductDetailAltListener() {
                @Override
                public void onProductDetailAltLoaded(ArabicProductDetail detail) {
                    ProductDetailActivity.this.bindArabicProduct(detail);
                }
            }, this, this, id);
        }
    }



    /**
     * Fills the English views from a reply. The watcher is added before setText("0"), so that call
     * runs it once, showing "0.0  AED" and leaving Buy disabled. A null reply sets no views and no
     * listeners, so neither Buy nor close responds.
     */
    private void bindProduct(final ProductDetail response) {
        // totalPrice is still 0.0 on the first bind, so this reads "0.0  AED".
        totalPriceText = totalPrice + "  AED";

        if (response != null) {
            if (response.name != null) {
                TextView productName = (TextView) findViewById(R.id.product_detail_name);
                productName.setText(response.name);
            }
            if (response.price != null) {
                TextView price = (TextView) findViewById(R.id.product_price);
                // The server's price text is shown unparsed, followed by two spaces and "AED".
                String tempPrice = response.price + "  AED";
                price.setText(tempPrice);
            }

            quantityField = (EditText) findViewById(R.id.product_quantity);
            final TextView totalView = (TextView) findViewById(R.id.total_price);
            totalView.setText(totalPriceText);
            quantityField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Only a non-empty quantity other than the exact text "0" is priced; for
                    // example price "12.5" and quantity "3" give 37.5 and the text "37.5  AED".
                    if (response.price != null && s.length() != 0 && !s.toString().equals("0")) {
                        findViewById(R.id.buy).setEnabled(true);
                        totalPrice = Double.parseDouble(response.price) * Double.parseDouble(s.toString());
                        totalPriceText = String.valueOf(totalPrice) + "  AED";
                        totalView.setText(totalPriceText);
                    } else {
                        // An empty field or "0" resets the shown total to zero and blocks Buy.
                        findViewById(R.id.buy).setEnabled(false);
                        totalPriceText = "0.0  AED";
                        totalView.setText(totalPriceText);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Setting the text runs the watcher above, so the total and the Buy state start out
            // consistent.
            quantityField.setText("0");

            if (response.description != null) {
                TextView description = (TextView) findViewById(R.id.product_desc);
                description.setText(response.description);
            }

            if (response.imageUrl != null) {
                NetworkImageView image = (NetworkImageView) findViewById(R.id.product_detail_image);
                // The image is requested with the logo for both loading and error, and the URL is
                // also set on the view.
                ImageLoader imageLoader = VolleyManager.getInstance(this).getImageLoader();
                imageLoader.get(response.imageUrl, ImageLoader.getImageListener(image,
                        R.drawable.logo_navigationbar, R.drawable.logo_navigationbar));
                image.setImageUrl(response.imageUrl, imageLoader);
            }
            // Click listeners are attached only here, so Buy and close respond only after a reply
            // has been bound.
            Button btn = (Button) findViewById(R.id.buy);
            btn.setOnClickListener(this);
            findViewById(R.id.btn_close_view).setOnClickListener(this);
        }
    }


    /**
     * Same flow as bindProduct for the Arabic reply: numbers are shown through
     * AppUtils.toArabicNumerals with the R.string.txt_aed currency, and the typed quantity goes
     * through AppUtils.toEnglishNumerals before it is parsed.
     */
    private void bindArabicProduct(final ArabicProductDetail response) {
        // First bind shows zero in Arabic numerals, since totalPrice starts at 0.0.
        totalPriceText = AppUtils.toArabicNumerals(totalPrice.toString())+ "  " + getResources().getString(R.string.txt_aed);

        if (response != null) {
            if (response.nameAr != null) {
                TextView productName = (TextView) findViewById(R.id.product_detail_name);
                productName.setText(response.nameAr);
            }
            if (response.price != null) {
                TextView price = (TextView) findViewById(R.id.product_price);
                String tempPrice = AppUtils.toArabicNumerals(response.price)+ "  " + getResources().getString(R.string.txt_aed);
                price.setText(tempPrice);
            }

            quantityField = (EditText) findViewById(R.id.product_quantity);
            final TextView totalView = (TextView) findViewById(R.id.total_price);
            totalView.setText(totalPriceText);
            quantityField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Emptiness is tested on the raw text, but the zero test runs on the
                    // English-numeral form, so a zero typed in either digit set counts as zero.
                    if (response.price != null && s.length() != 0) {
                        if (!AppUtils.toEnglishNumerals(s.toString()).equals("0")){
                            findViewById(R.id.buy).setEnabled(true);
                            // Example: price "20" and a quantity that converts to "2" give 40.0,
                            // which is converted back to Arabic numerals for display.
                            totalPrice = Double.parseDouble(response.price) * Double.parseDouble(AppUtils.toEnglishNumerals(s.toString()));
                            totalPriceText = AppUtils.toArabicNumerals(totalPrice.toString()) + "  " + getResources().getString(R.string.txt_aed);
                            totalView.setText(totalPriceText);
                        }else {
                            // This branch only disables Buy; the shown total is left as it was.
                            findViewById(R.id.buy).setEnabled(false);
                        }

                    } else {
                        findViewById(R.id.buy).setEnabled(false);
                        totalPriceText = AppUtils.toArabicNumerals("0.0") + "  " + getResources().getString(R.string.txt_aed);
                        totalView.setText(totalPriceText);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Runs the Arabic watcher once so the total and the Buy state start at zero.
            quantityField.setText("0");

            if (response.descriptionAr != null) {
                TextView description = (TextView) findViewById(R.id.product_desc);
                description.setText(response.descriptionAr);
            }

            if (response.imageUrl != null) {
                NetworkImageView image = (NetworkImageView) findViewById(R.id.product_detail_image);
                ImageLoader imageLoader = VolleyManager.getInstance(this).getImageLoader();
                imageLoader.get(response.imageUrl, ImageLoader.getImageListener(image,
                        R.drawable.logo_navigationbar, R.drawable.logo_navigationbar));
                image.setImageUrl(response.imageUrl, imageLoader);
            }
            Button btn = (Button) findViewById(R.id.buy);
            btn.setOnClickListener(this);
            findViewById(R.id.btn_close_view).setOnClickListener(this);
        }
    }

    /**
     * Close goes back. Buy checks again that the quantity is non-empty and parses above zero,
     * converting it to English numerals first under the Arabic locale, before asking for
     * confirmation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_close_view: {
                onBackPressed();
                break;
            }
            case R.id.buy: {
                DeliveryOrder userDeliveryDataManager = DeliveryOrder.getInstance();
                final Double cardBalance = Double.valueOf(userDeliveryDataManager.getCardBalance());
                if (quantityField.getText().length() > 0) {
                    if (AppUtils.isArabicLocale()) {
                        Double quantity = Double.parseDouble(AppUtils.toEnglishNumerals(quantityField.getText().toString()));
                        if (quantity > 0) {
                            confirmPurchase();
                        }
                    } else {
                        Double quantity = Double.parseDouble(quantityField.getText().toString());
                        if (quantity > 0) {
                            confirmPurchase();
                        }
                    }
                }
                break;
            }
        }
    }


    /**
     * OK builds the request from the stored access token, the product_id extra and the current
     * quantity text, then sends it through ApiManager.buyProduct; cancel only dismisses the
     * dialog.
     */
    public void confirmPurchase() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getResources().getString(R.string.confirm_buy_product));
        adb.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PurchaseRequest product = new PurchaseRequest();
                product.accessToken = PreferenceStore.getString(ProductDetailActivity.this, "access_token");
                product.productId = getIntent().getIntExtra("product_id", 0);
                if (AppUtils.isArabicLocale()) {
                    // The quantity is sent in English numerals, the same form the watcher parses.
                    product.quantity = AppUtils.toEnglishNumerals(quantityField.getText().toString());
                } else {
                    product.quantity = quantityField.getText().toString();
                }


                if (product != null) {

                    ApiManager.getInstance(ProductDetailActivity.this).buyProduct(product, new ApiManager.BuyProductListener() {
                        @Override
                        public void onProductBought(String response) {

                            // Only the exact text "SUCCESS" counts as success; both outcomes show
                            // a long toast and finish the activity.
                            if (response.equals("SUCCESS")) {

                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Buy_product_success), Toast.LENGTH_LONG).show();
                                finish();

                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Buy_product_failure), Toast.LENGTH_LONG).show();
                                finish();

                            }

                        }
                    }, ProductDetailActivity.this, ProductDetailActivity.this);
                }


            }
        });

        adb.setNegativeButton(getResources().getString(R.string.app_bar_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.show();
    }


    /**
     * Registers a global layout listener on the root layout each time the activity resumes; it
     * runs on every layout pass.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final View activityRootView = findViewById(R.id.activity_main_layout);
        final Button btn = (Button) findViewById(R.id.buy);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // A large height difference means the soft keyboard is shown
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        // The threshold is 200dp in pixels, for example 400px at density 2.0, so
                        // smaller height differences don't count as a keyboard.
                        if ((heightDiff > dpToPx(ProductDetailActivity.this, 200))) {

                            // Clears the initial "0" so the user types over an empty field. This
                            // also fires the watcher, which resets the total and disables Buy.
                            // Before the product detail arrives the field is not bound yet.
                            if (quantityField != null && quantityField.getText().toString().equals("0"))
                                quantityField.setText(null);

                            // Buy is hidden while the keyboard is up and shown again once it
                            // closes; whether it is enabled is left to the watcher.
                            btn.setVisibility(View.GONE);
                        } else {
                            btn.setVisibility(View.VISIBLE);
                        }

                    }
                });
    }

    /**
     * Converts dp to pixels with the display density, so the value is valueInDp times density; for
     * example 200dp becomes 600px at density 3.0.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }
}
