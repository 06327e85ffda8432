/*
 * Shows a paged list of notifications, fetched 30 at a time with the stored access token and
 * cached in the local database for offline use. bindViews must run before loadNotifications,
 * because showNotifications writes to the views and the adapter. Each page that is shown is
 * appended to the notifications list, and the whole list goes back to the adapter with the total
 * count taken from the page's first entry. The adapter calls onLoadMore with the next offset, and
 * the fragment fetches again only while online and not past that total. When the server total
 * equals the cached count, the cached entries from the current offset on are shown instead of the
 * response.
 */
package com.zalnezo.albayan.ui.notification;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.adapter.NotificationAdapter;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.api.model.NotificationModels.LocalizedNotification;
import com.zalnezo.albayan.common.VAGRoundedStdThinTextView;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class NotificationListFragment extends ApiRequestBaseFragment implements NotificationAdapter.OnLoadMoreListener, BaseActivity.CancelListener {
    private RecyclerView notificationRecyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private NotificationAdapter adapter;
    /**
     * Holds every page shown so far, in order. Each showNotifications call appends to it and
     * passes the whole list to the adapter.
     */
    private List<LocalizedNotification> notifications =  new ArrayList<>();
    /**
     * pageOffset is the offset of the page being requested and is set by onLoadMore. pageSize
     * stays 30 for every request.
     */
    private int pageOffset = 0, pageSize = 30;
    /**
     * Taken from the first entry of the latest page shown. It stays 0 until a page is shown, so
     * before then onLoadMore accepts only an offset of 0.
     */
    private int totalCount;
    private VAGRoundedStdThinTextView noNotificationText;
    /**
     * Set once any page is shown. After that, empty results no longer switch to the
     * no-notification text.
     */
    private boolean hasLoaded = false;

    public static NotificationListFragment newInstance() {
        return new NotificationListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        deliveryButtonController.showDeliveryButtons(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void loadNotifications() {
        AppUtils.showProgressDialog(getContext());
        if (AppUtils.isNetworkConnected()) {
            requestManager.fetchNotifications(
                    PreferenceStore.getString(getContext(), "access_token"),
                    pageOffset,
                    pageSize, new ApiManager.NotificationsListener() {

                        @Override
                        public void onNotificationsLoaded(List<LocalizedNotification> response) {
                            AppUtils.dismissProgressDialog();
                            // An empty page, or one whose first entry is null, leaves the screen
                            // unchanged apart from closing the progress dialog.
                            if (response.size() == 0 || response.get(0) == null) {

                            } else {
                                // Only show and cache the response when the total differs from the cached one
                                if(response.get(0).getTotalCount() != database.getNotificationCount()){
                                    showNotifications(response);
                                    for(LocalizedNotification notification : response){
                                        // Entries whose loc key matches the custom_message string,
                                        // ignoring case, are shown but not saved to the database.
                                        if(!notification.getLocKey().equalsIgnoreCase(getContext()
                                                .getString(R.string.custom_message))) {
                                            database.addNotification(notification);
                                        }
                                    }
                                }
                                else{
                                    // The stored entries past those already shown make up this page.
                                    List<LocalizedNotification> stored = database.getNotifications();
                                    // Example: with 45 stored entries, pageOffset 30 shows entries
                                    // 30 to 44. pageOffset 50 is clamped to 45, which gives an
                                    // empty list that showNotifications ignores, as it does a null
                                    // result from the database.
                                    showNotifications(stored == null ? null : stored.subList(Math.min(pageOffset, stored.size()), stored.size()));
                                }
                            }
                        }
                    }, this, this);
        }
        else{
            AppUtils.dismissProgressDialog();
            // Offline, the whole cached list is shown at once. onLoadMore fetches nothing offline,
            // so this branch is reached from the first load in onViewCreated.
            showNotifications(database.getNotifications());
        }
    }

    private void showNotifications(List<LocalizedNotification> response){
        if (response == null || response.size() == 0) {
            // An empty result switches to the no-notification text only before anything has been
            // shown. Later it leaves the list visible.
            if (!hasLoaded) {
                hasLoaded = false;
                noNotificationText.setVisibility(View.VISIBLE);
                notificationRecyclerView.setVisibility(View.GONE);
            }
            return;
        }

        hasLoaded = true;
        noNotificationText.setVisibility(View.GONE);
        notificationRecyclerView.setVisibility(View.VISIBLE);


        // The first item's total count becomes the paging limit used by onLoadMore.
        totalCount = response.get(0).getTotalCount();

        // Pages are appended, so the adapter gets every entry loaded so far and not just this
        // page.
        notifications.addAll(response);
        adapter.updateNotifications(getContext(), notifications, totalCount);
    }

    @Override
    public void onServerError(int serverErrorCode) {
        AppUtils.dismissProgressDialog();
        // Code 4012 shows the no-notification text and 4010 shows the token-expired dialog. Any
        // other code goes to the base fragment's handling.
        if (serverErrorCode == 4012) {
            noNotificationText.setVisibility(View.VISIBLE);
            notificationRecyclerView.setVisibility(View.GONE);
        } else if(serverErrorCode == 4010){
            Activity activity = getActivity();
            AppUtils.showTokenExpiredDialog(activity);
        }else {
            super.onServerError(serverErrorCode);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views and the adapter must be bound before loading, since showNotifications writes
        // to them.
        bindViews(view);
        loadNotifications();
    }

    private void bindViews(View view) {
        notificationRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_notificationList);
        noNotificationText = (VAGRoundedStdThinTextView) view.findViewById(R.id.txt_no_notification);

        layoutManager = new LinearLayoutManager(view.getContext());
        notificationRecyclerView.setLayoutManager(layoutManager);

        notificationRecyclerView.setFitsSystemWindows(true);

        adapter = new NotificationAdapter();
        adapter.setLoadMoreListener(this);
        notificationRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).showCancelToolbar(getResources().getString(R.string.title_activity_notification), this);
    }

    @Override
    public void onCancelPressed() {
        getActivity().finish();
    }

    /**
     * Loads the page at the offset, but only while online and not past the known total. Example:
     * with a total of 45, an offset of 30 fetches 30 entries from offset 30, while an offset of 50
     * is ignored.
     */
    @Override
    public void onLoadMore(int offset) {
        if (AppUtils.isNetworkConnected()) {
            if(offset <= totalCount) {
                pageOffset = offset;
                loadNotifications();
            }
        }
    }
}
