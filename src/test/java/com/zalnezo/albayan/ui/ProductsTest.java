/*
 * Tests of the product grid opened from the side menu and of buying from a product's detail
 * screen. The @Before method signs a user in so every test has a session. The grid test checks the
 * first product's name, price and placeholder image, and that tapping it starts
 * ProductDetailActivity with product_id 1. The buying tests build the detail screen through
 * open(id), which waits for the product to load. They then set a quantity, tap Buy, confirm in the
 * dialog, and wait for the activity to finish before reading the toast that reports the result.
 */
package com.zalnezo.albayan.ui;

import static com.zalnezo.albayan.TestSupport.idle;
import static com.zalnezo.albayan.TestSupport.openMenuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnezo.albayan.R;
import com.zalnezo.albayan.RegisteredUser;
import com.zalnezo.albayan.TestSupport;
import com.zalnezo.albayan.ui.products.ProductDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 38 and 39: browse the products from the side menu and buy one, against the stand-in
 * backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    @Rule
    public TestSupport.Backend backend = new TestSupport.Backend();

    @Before
    public void signIn() throws Exception {
        // The user object is not kept; constructing it is what signs in.
        new RegisteredUser(backend);
    }

    @Test
    public void productGridOpensTheProduct() {
        DeliveryHomeActivity home = Robolectric.buildActivity(DeliveryHomeActivity.class).setup().get();
        idle();
        openMenuItem(home, R.string.menu_products);
        RecyclerView grid = home.findViewById(R.id.recyclerView_products);
        // The grid is ready once three item views are laid out.
        TestSupport.idleUntil(() -> grid.getChildCount() == 3, 10000);
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        assertEquals("Water dispenser", text(first.itemView, R.id.product_name));
        assertEquals("250.00 AED", text(first.itemView, R.id.product_price));
        // The backend has no image for it, so the placeholder shows.
        ImageView image = first.itemView.findViewById(R.id.img_product);
        // With no image from the backend, the logo drawable stands in as the placeholder.
        assertEquals(R.drawable.logo_navigationbar, shadowOf(image.getDrawable()).getCreatedFromResId());

        first.itemView.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first grid item passes product_id 1 to the detail screen.
        assertEquals(1, detail.getIntExtra("product_id", 0));
    }

    @Test
    public void buyingNeedsAQuantityAndAConfirmation() {
        ProductDetailActivity activity = open(2);
        ImageView image = activity.findViewById(R.id.product_detail_image);
        assertEquals(R.drawable.logo_navigationbar, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The quantity starts at "0", and Buy stays disabled until it is above zero.
        assertFalse(activity.findViewById(R.id.buy).isEnabled());
        assertEquals("0", ((EditText) activity.findViewById(R.id.product_quantity)).getText().toString());

        ((EditText) activity.findViewById(R.id.product_quantity)).setText("3");
        assertTrue(activity.findViewById(R.id.buy).isEnabled());
        // A quantity of 3 gives 135.0, so this product costs 45. The exact string is asserted,
        // including one decimal and two spaces, which differs from the grid's "250.00 AED".
        assertEquals("135.0  AED", text(activity.findViewById(R.id.activity_main_layout), R.id.total_price));
        ((EditText) activity.findViewById(R.id.product_quantity)).setText("0");
        assertFalse(activity.findViewById(R.id.buy).isEnabled());

        ((EditText) activity.findViewById(R.id.product_quantity)).setText("3");
        activity.findViewById(R.id.buy).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.confirm_buy_product), shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes itself after the order reply, so waiting for isFinishing makes sure
        // the toast has been shown.
        TestSupport.idleUntil(activity::isFinishing, 10000);
        assertEquals(activity.getString(R.string.Buy_product_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedOrderSaysSo() {
        ProductDetailActivity activity = open(3);
        ((EditText) activity.findViewById(R.id.product_quantity)).setText("1");
        // The product is withdrawn while its page is open: the backend refuses the order.
        activity.getIntent().putExtra("product_id", 99);
        activity.findViewById(R.id.buy).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(activity::isFinishing, 10000);
        assertEquals(activity.getString(R.string.Buy_product_failure), ShadowToast.getTextOfLatestToast());
    }

    private static ProductDetailActivity open(int productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("product_id", productId);
        ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // The name field being filled shows the product has loaded; the extra idle then lets the
        // rest of the screen settle.
        TestSupport.idleUntil(() -> text(activity.findViewById(R.id.activity_main_layout), R.id.product_detail_name)
                .length() > 0, 10000);
        idle();
        return activity;
    }

    /**
     * Looks the view up inside the given parent, because this class has no activity field to
     * search.
     */
    private static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
