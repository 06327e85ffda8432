/*
 * An activity that lays out a shared frame for its subclasses: a toolbar, one content container, a
 * row of delivery buttons and a side drawer menu. Subclasses put content into the container either
 * with addContentLayout or with fragments through showFragment, which hides that layout. Every
 * toolbar mode first goes through showToolbar, which hides every toolbar control; each mode then
 * shows only its own controls, so the order of calls decides what stays visible. The unread count
 * and support flag are static, so all open screens share them. Network calls started from the menu
 * use a MenuRequest as their tag and error handler.
 */
package com.zalnezo.albayan.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnezo.albayan.AppConstants;
import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.adapter.MenuAdapter;
import com.zalnezo.albayan.api.RequestOwner;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.api.ErrorMapper;
import com.zalnezo.albayan.c.ItemInfo;
import com.zalnezo.albayan.c.SessionManager;
import com.zalnezo.albayan.common.ErrorHandler;
import com.zalnezo.albayan.common.FragmentInteractionListener;
import com.zalnezo.albayan.common.DeliveryButtonController;
import com.zalnezo.albayan.database.DatabaseManager;
import com.zalnezo.albayan.ui.DeliveryHomeActivity;
import com.zalnezo.albayan.ui.LoginActivity;
import com.zalnezo.albayan.ui.NotificationActivity;
import com.zalnezo.albayan.ui.ProfileActivity;
import com.zalnezo.albayan.ui.RechargeForFriendActivity;
import com.zalnezo.albayan.ui.SupportActivity;
import com.zalnezo.albayan.ui.delivery.AdditionalDeliveryFragment;
import com.zalnezo.albayan.ui.delivery.DeliveryFragment;
import com.zalnezo.albayan.ui.history.HistoryListFragment;
import com.zalnezo.albayan.ui.products.ProductsFragment;
import com.zalnezo.albayan.ui.wallet.RechargeWalletFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen. Its layout holds the toolbar (home, back and cancel modes, a right option
 * and the notification bell), the container that fragments are shown in through showFragment,
 * the delivery buttons (shown and hidden through DeliveryButtonController), and the side menu.
 */
public class BaseActivity extends AppCompatActivity implements FragmentInteractionListener, DeliveryButtonController,
    MenuAdapter.MenuItemClickListener, ApiManager.NotificationCountObserver {
  /**
   * True while the support screens are open; the notification bell is hidden then.
   */
  public static boolean supportMode;
  /**
   * Unread notifications, shown on the bell. Push badges and the fetched count set it.
   */
  public static int notificationCount;

  /**
   * The side menu, in the order the rows show.
   */
  private static final int[] MENU_ITEMS = {
      R.string.menu_home, R.string.menu_wallet, R.string.menu_recharge_for_friend,
      R.string.menu_notifications, R.string.menu_history, R.string.menu_products,
      R.string.menu_profile, R.string.menu_support, R.string.menu_call_us, R.string.menu_logout
  };

  /**
   * Assigned in onCreate before the layout is set, so subclasses can use it only after calling
   * super.onCreate.
   */
  protected SessionManager userSession;
  protected DatabaseManager userDatabase;
  protected ViewGroup rootContainer;
  /**
   * Resolved through getRootContainerId, so an override moves both addContentLayout and
   * showFragment to another container.
   */
  protected ViewGroup homeContainer;
  /**
   * Null until addContentLayout runs; showFragment checks for null before hiding it.
   */
  private View contentLayout;

  private DrawerLayout drawerLayout;
  private View toolbar;
  private View menuButton;
  private View backButton;
  private ImageView homeLogo;
  private TextView toolbarTitle;
  private TextView rightOption;
  private TextView cancelButton;
  private View notificationButton;
  private TextView notificationCountText;
  private TextView menuUserName;
  private View deliveryButtons;
  private View yourDeliveryButton;
  private View additionalDeliveryButton;
  private View walletButton;

  /**
   * Passed to showCancelToolbar; only the most recently passed listener is called, because each
   * call sets a new click listener.
   */
  public interface CancelListener {
    void onCancelPressed();
  }

  /**
   * Passed to setRightOption and called when the option is tapped, unless it was set as
   * label-only.
   */
  public interface RightOptionListener {
    void onRightOptionClicked();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    userSession = SessionManager.getInstance();
    userDatabase = DatabaseManager.getInstance();
    // Must come before every findViewById below, since the views exist only after the layout is
    // inflated.
    setContentView(R.layout.activity_base);

    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    rootContainer = (ViewGroup) findViewById(R.id.layout_root_container);
    // getRootContainerId is called here from within a subclass's super.onCreate, so an override
    // must return an id that does not depend on anything the subclass sets later in its own
    // onCreate.
    homeContainer = (ViewGroup) findViewById(getRootContainerId());
    toolbar = findViewById(R.id.layout_toolbar);
    menuButton = findViewById(R.id.btn_toolbar_menu);
    backButton = findViewById(R.id.btn_toolbar_back);
    homeLogo = (ImageView) findViewById(R.id.img_toolbar_logo);
    toolbarTitle = (TextView) findViewById(R.id.txt_toolbar_title);
    rightOption = (TextView) findViewById(R.id.txt_toolbar_right_option);
    cancelButton = (TextView) findViewById(R.id.txt_toolbar_cancel);
    notificationButton = findViewById(R.id.btn_toolbar_notification);
    notificationCountText = (TextView) findViewById(R.id.txt_toolbar_notification_count);
    menuUserName = (TextView) findViewById(R.id.txt_menu_user_name);
    deliveryButtons = findViewById(R.id.layout_delivery_buttons);
    yourDeliveryButton = findViewById(R.id.btn_your_delivery);
    additionalDeliveryButton = findViewById(R.id.btn_additional_delivery);
    walletButton = findViewById(R.id.btn_delivery_wallet);

    menuButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        drawerLayout.openDrawer(GravityCompat.START);
      }
    });
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBackPressed();
      }
    });
    notificationButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        openNotifications();
      }
    });
    yourDeliveryButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showYourDeliveryFragment();
      }
    });
    additionalDeliveryButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The wallet and additional delivery buttons both use REPLACE with the class name as tag,
        // so neither screen is added to the back stack.
        AdditionalDeliveryFragment fragment = AdditionalDeliveryFragment.newInstance();
        showFragment(fragment, fragment.getClass().getName(), 0, 0,
            BaseFragment.FragmentTransactionType.REPLACE);
      }
    });
    walletButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        RechargeWalletFragment fragment = RechargeWalletFragment.newInstance();
        showFragment(fragment, fragment.getClass().getName(), 0, 0,
            BaseFragment.FragmentTransactionType.REPLACE);
      }
    });

    // Every row gets the same icon. A row's position equals its index in MENU_ITEMS, and
    // onItemClick depends on that to look up the tapped item.
    List<ItemInfo> menuItems = new ArrayList<>();
    for (int name : MENU_ITEMS) {
      ItemInfo item = new ItemInfo();
      item.setItemName(getString(name));
      item.setItemImage(R.drawable.menu_item_icon);
      menuItems.add(item);
    }
    RecyclerView menuList = (RecyclerView) findViewById(R.id.recycler_menu);
    menuList.setLayoutManager(new LinearLayoutManager(this));
    menuList.setAdapter(new MenuAdapter(this, menuItems));
    // The name is read once when the screen is created; setUserName can change it later.
    setUserName(userDatabase.getUserProperty("firstName"));
    // The screen starts with the menu button hidden and the drawer locked closed;
    // showHomeToolbarTitle unlocks it.
    showProfileMenuButton(false);
  }

  @Override protected void onDestroy() {
    // Undoes the registration made in initNotificationButton, so this destroyed instance stops
    // receiving count changes.
    ApiManager.getInstance(this).removeNotificationCountObserver(this);
    super.onDestroy();
  }

  /**
   * The container that fragments are shown in; addContentLayout inflates into it too.
   */
  protected int getRootContainerId() {
    return R.id.layout_home_container;
  }

  /**
   * Shows a layout as the screen's content, below the toolbar.
   */
  public void addContentLayout(@LayoutRes int layoutResId) {
    // The parent is given so the layout's own layout params are read, with attachToRoot false;
    // addView then attaches it.
    contentLayout = getLayoutInflater().inflate(layoutResId, homeContainer, false);
    homeContainer.addView(contentLayout);
  }

  /**
   * Shows the fragment in the root container, in place of the content layout. The title is the
   * fragment's tag.
   */
  @Override public void showFragment(BaseFragment baseFragment, @Nullable String title,
      int position, int requestCode, BaseFragment.FragmentTransactionType fragTransaction) {
    // The layout is hidden rather than removed, so it still sits in the same container under the
    // fragment.
    if (contentLayout != null) {
      contentLayout.setVisibility(View.GONE);
    }
    FragmentManager fragmentManager = getSupportFragmentManager();
    switch (fragTransaction) {
      case ADD:
        // ADD places the fragment over whatever the container already shows, without adding a
        // back-stack entry.
        fragmentManager.beginTransaction().add(getRootContainerId(), baseFragment, title).commit();
        break;
      case REPLACE:
        fragmentManager.beginTransaction().replace(getRootContainerId(), baseFragment, title).commit();
        break;
      case ADD_TO_BACK_STACK_AND_REPLACE:
        // The title is also used as the back-stack entry's name.
        fragmentManager.beginTransaction().replace(getRootContainerId(), baseFragment, title)
            .addToBackStack(title).commit();
        break;
      case POP_BACK_STACK_AND_REPLACE:
        // The pop and the new transaction are both queued and run in that order. For example, if
        // the stack holds entries for A and B, B's entry is removed and the new fragment then
        // replaces what is shown, without an entry of its own.
        fragmentManager.popBackStack();
        fragmentManager.beginTransaction().replace(getRootContainerId(), baseFragment, title).commit();
        break;
      // Both cases do the same thing: CLEAR_BACK_STACK also replaces the fragment. Passing a null
      // name with INCLUSIVE pops every entry; for example, three entries are all removed, so
      // afterwards back finds no fragment entry to return to.
      case CLEAR_BACK_STACK_AND_REPLACE:
      case CLEAR_BACK_STACK:
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(getRootContainerId(), baseFragment, title).commit();
        break;
    }
  }

  /**
   * Shows the home page, the user's delivery.
   */
  public void showYourDeliveryFragment() {
    DeliveryFragment fragment = DeliveryFragment.newInstance();
    showFragment(fragment, fragment.getClass().getName(), 0, 0,
        BaseFragment.FragmentTransactionType.REPLACE);
  }

  /**
   * Home mode: the menu button, the title and, outside support, the notification bell.
   */
  public void showHomeToolbarTitle(String title) {
    // This call runs showToolbar(""), which blanks the title and hides the bell. That is why the
    // title and bell must be set after it.
    showProfileMenuButton(true);
    toolbarTitle.setText(title);
    notificationButton.setVisibility(supportMode ? View.GONE : View.VISIBLE);
  }

  /**
   * Shows the logo in the home toolbar.
   */
  public void setHomeLogo(@DrawableRes int logoResId) {
    homeLogo.setImageResource(logoResId);
    // showToolbar hides the logo, so this has to be called after any mode method, or the logo
    // disappears again.
    homeLogo.setVisibility(View.VISIBLE);
  }

  /**
   * Back mode: the title, with a back button that acts as the device's back when showBack.
   */
  public void showBackToolbar(String title, boolean showBack) {
    showToolbar(title);
    // showToolbar has already hidden the back button; this only turns it back on.
    backButton.setVisibility(showBack ? View.VISIBLE : View.GONE);
  }

  /**
   * Cancel mode: the title and a cancel button that calls the listener.
   */
  public void showCancelToolbar(String title, final CancelListener cancelListener) {
    showToolbar(title);
    cancelButton.setVisibility(View.VISIBLE);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        cancelListener.onCancelPressed();
      }
    });
  }

  /**
   * A text action on the right of the toolbar. A label-only option shows but does not react.
   */
  public void setRightOption(String text, final RightOptionListener rightOptionListener,
      boolean isLabelOnly) {
    rightOption.setText(text);
    rightOption.setVisibility(View.VISIBLE);
    // setOnClickListener makes the view clickable again, which is why setClickable comes last: a
    // label-only option then stays inert.
    rightOption.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        rightOptionListener.onRightOptionClicked();
      }
    });
    rightOption.setClickable(!isLabelOnly);
  }

  public void hideProfileRightOption() {
    // The option also disappears whenever a toolbar mode resets the toolbar.
    rightOption.setVisibility(View.GONE);
  }

  /**
   * Shows or hides the button that opens the side menu; without it the menu stays closed. Shown,
   * it starts a toolbar of its own, so no other screen's title or buttons stay in it.
   */
  public void showProfileMenuButton(boolean show) {
    // showToolbar calls this method with false, which does not call showToolbar again, so there is
    // no loop. The reset runs first, and the menu button is then made visible below.
    if (show) {
      showToolbar("");
    }
    menuButton.setVisibility(show ? View.VISIBLE : View.GONE);
    // When locked closed, the drawer cannot be opened by swiping either, not only by the button.
    drawerLayout.setDrawerLockMode(show ? DrawerLayout.LOCK_MODE_UNLOCKED
        : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
  }

  /**
   * The name at the top of the side menu.
   */
  public void setUserName(String name) {
    menuUserName.setText(name);
  }

  /**
   * Hides the whole toolbar until a toolbar mode is shown again.
   */
  public void hideToolbarFlipper() {
    // Any mode method brings it back, because showToolbar makes the toolbar visible.
    toolbar.setVisibility(View.GONE);
  }

  /**
   * Shows the bell with the unread count and keeps the count up to date while this screen lives.
   */
  public void initNotificationButton() {
    ApiManager requestManager = ApiManager.getInstance(this);
    // Removing before adding means repeated calls leave a single registration instead of adding
    // the same activity again.
    requestManager.removeNotificationCountObserver(this);
    requestManager.addNotificationCountObserver(this);
    notificationButton.setVisibility(supportMode ? View.GONE : View.VISIBLE);
    // The bell shows the current shared count straight away, including a count that another screen
    // set.
    showNotificationCount();
  }

  @Override public void onNotificationCountChanged(int count) {
    // The static field is written on the caller's thread. Only the views are updated on the main
    // thread.
    notificationCount = count;
    // Push messages change the count on their own thread.
    runOnUiThread(new Runnable() {
      @Override public void run() {
        showNotificationCount();
      }
    });
  }

  private void showNotificationCount() {
    notificationCountText.setText(String.valueOf(notificationCount));
    // Any count above zero is shown, for example 3 as "3". Zero or less hides the badge.
    notificationCountText.setVisibility(notificationCount > 0 ? View.VISIBLE : View.GONE);
  }

  /**
   * Resets the toolbar to a plain title; each mode then shows its own buttons.
   */
  private void showToolbar(String title) {
    toolbar.setVisibility(View.VISIBLE);
    toolbarTitle.setText(title);
    showProfileMenuButton(false);
    backButton.setVisibility(View.GONE);
    homeLogo.setVisibility(View.GONE);
    rightOption.setVisibility(View.GONE);
    cancelButton.setVisibility(View.GONE);
    notificationButton.setVisibility(View.GONE);
  }

  /**
   * Shows or hides the delivery buttons.
   */
  @Override public void showDeliveryButtons(boolean on) {
    deliveryButtons.setVisibility(on ? View.VISIBLE : View.GONE);
  }

  /**
   * Shows or hides the "your delivery" button.
   */
  @Override public void showYourDeliveryButton(boolean on) {
    yourDeliveryButton.setVisibility(on ? View.VISIBLE : View.GONE);
  }

  /**
   * Shows or hides the "additional delivery" button, which needs an active delivery.
   */
  @Override public void showAdditionalDeliveryButton(boolean on) {
    additionalDeliveryButton.setVisibility(on ? View.VISIBLE : View.GONE);
  }

  /**
   * Shows or hides the wallet button.
   */
  @Override public void showWalletButton(boolean on) {
    walletButton.setVisibility(on ? View.VISIBLE : View.GONE);
  }

  @Override public void onItemClick(int clickedItemIndex) {
    drawerLayout.closeDrawer(GravityCompat.START);
    // The index comes from the adapter position. Switching on the resource id rather than the
    // position keeps each action tied to its label if the order of MENU_ITEMS changes.
    switch (MENU_ITEMS[clickedItemIndex]) {
      case R.string.menu_home:
        // Home and Wallet both open DeliveryHomeActivity and differ only in the page they ask it
        // to show.
        openHomePage(AppConstants.deliveryScreen);
        break;
      case R.string.menu_wallet:
        openHomePage(AppConstants.walletScreen);
        break;
      case R.string.menu_recharge_for_friend:
        startActivity(new Intent(this, RechargeForFriendActivity.class));
        break;
      case R.string.menu_notifications:
        openNotifications();
        break;
      case R.string.menu_history:
        HistoryListFragment historyFragment = HistoryListFragment.newInstance();
        showFragment(historyFragment, historyFragment.getClass().getName(), 0, 0,
            BaseFragment.FragmentTransactionType.REPLACE);
        break;
      case R.string.menu_products:
        ProductsFragment productsFragment = new ProductsFragment();
        showFragment(productsFragment, productsFragment.getClass().getName(), 0, 0,
            BaseFragment.FragmentTransactionType.REPLACE);
        break;
      case R.string.menu_profile:
        startActivity(new Intent(this, ProfileActivity.class));
        break;
      case R.string.menu_support:
        // The flag is set before the support screen starts, so the home toolbar and bell setup on
        // the support screens see it and keep the bell hidden.
        supportMode = true;
        startActivity(new Intent(this, SupportActivity.class));
        break;
      case R.string.menu_call_us:
        AppUtils.showCallDialog(this, AppConstants.supportPhone, this);
        break;
      case R.string.menu_logout:
        logout();
        break;
    }
  }

  /**
   * Opens the notification list, which reads them all: the server's unread count is reset, and
   * the bell's count hides once it has been.
   */
  private void openNotifications() {
    // The list is opened before the reset request is sent. The same MenuRequest is passed for both
    // trailing arguments, since it is both ErrorHandler and RequestOwner.
    startActivity(new Intent(this, NotificationActivity.class));
    MenuRequest menuRequest = new MenuRequest();
    ApiManager.getInstance(this).updateNotificationCount(
        new ApiManager.NotificationCountUpdateListener() {
          @Override public void onNotificationCountUpdated(boolean isSuccess) {
            // Only on success is the shared count cleared; on failure the bell keeps its old
            // number.
            if (isSuccess) {
              notificationCount = 0;
              showNotificationCount();
            }
          }
        }, menuRequest, menuRequest);
  }

  /**
   * Opens a page of the home screen, on top of the home screen if it is open already.
   */
  private void openHomePage(String page) {
    Intent intent = new Intent(this, DeliveryHomeActivity.class);
    intent.putExtra(AppConstants.pageToOpenKey, page);
    // With CLEAR_TOP, if DeliveryHomeActivity is already in the task, the activities above it are
    // finished rather than a second home screen being stacked on top.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  /**
   * Logs out on the server, then locally. The login screen then welcomes the user back by name
   * and asks only for the password.
   */
  private void logout() {
    final ApiManager requestManager = ApiManager.getInstance(this);
    final MenuRequest menuRequest = new MenuRequest();
    // The tag is registered before the call; the success path and the MenuRequest error paths both
    // cancel it when the reply arrives.
    requestManager.addRequestTag(menuRequest);
    // The dialog is dismissed on success here, or in MenuRequest's onError or onServerError on
    // failure.
    AppUtils.showProgressDialog(this);
    requestManager.logout(PreferenceStore.getString(this, "access_token"),
        PreferenceStore.getString(this, "gcm_token"), new ApiManager.LogoutListener() {
          @Override public void onLogoutSuccess() {
            requestManager.cancelRequest(menuRequest);
            AppUtils.dismissProgressDialog();
            // The name and email are read before AppUtils.logout runs, then stored in preferences
            // for the login screen.
            String firstName = userDatabase.getUserProperty("firstName");
            String email = userDatabase.getUserProperty("email");
            AppUtils.logout();
            PreferenceStore.putString(BaseActivity.this, "LOGGED_IN_MODE", "NOT_LOGGED_IN_EXISTING");
            PreferenceStore.putString(BaseActivity.this, "NOT_LOGGED_IN_EXISTING_NAME", firstName);
            PreferenceStore.putString(BaseActivity.this, "NOT_LOGGED_IN_EXISTING_EMAIL", email);
            Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
            // CLEAR_TASK with NEW_TASK makes the login screen the only activity in a fresh task,
            // so back cannot return to a logged-in screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
          }

          @Override public void onLogoutFailure() {
            // A failed logout takes the same path as any other menu error: the tag is cancelled,
            // the progress dialog closes and an unknown-error dialog shows. The user stays logged
            // in.
            menuRequest.onError(R.string.unknown_error);
          }
        }, menuRequest, menuRequest);
  }

  /**
   * Owner of the side menu's requests on any screen: its tag is live from the request to the
   * reply, and errors show as they do on ApiRequestBaseActivity.
   */
  private class MenuRequest implements ErrorHandler, RequestOwner {
    @Override public String getScreenName() {
      // The default toString includes the class name and identity hash, so each activity instance
      // gets its own tag.
      return BaseActivity.this.toString() + "#menu";
    }

    @Override public void onError(int errorResourceId) {
      // The tag is cancelled before the dialog shows, ending the request's life on any error.
      ApiManager.getInstance(BaseActivity.this).cancelRequest(this);
      AppUtils.dismissProgressDialog();
      AppUtils.showErrorDialog(getString(errorResourceId), getString(R.string.ok), true,
          BaseActivity.this);
    }

    @Override public void onServerError(int serverErrorCode) {
      ApiManager.getInstance(BaseActivity.this).cancelRequest(this);
      AppUtils.dismissProgressDialog();
      // 4010: the access token is no longer valid
      if (serverErrorCode == 4010) {
        AppUtils.showTokenExpiredDialog(BaseActivity.this);
      } else {
        // Any other code is turned into a message by ErrorMapper and shown with an OK button.
        AppUtils.showErrorDialog(getString(ErrorMapper.getErrorMessageResId(serverErrorCode)),
            getString(R.string.ok), true, BaseActivity.this);
      }
    }
  }
}
