/*
 * Lists the support sub-types fetched from the server in a RecyclerView. The adapter is built
 * around an empty list and the fetch starts in onCreate, so the request may finish before or after
 * the view exists; onViewCreated only attaches that same adapter. The callback appends the results
 * to the shared list and notifies the adapter. Selecting a row replaces this screen with
 * SupportComplaintFragment on the back stack, so Back returns here.
 */
package com.zalnezo.albayan.ui.support;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.adapter.SupportQueryAdapter;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.api.model.SupportSubTypes.SupportSubType;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the support sub-types from the server. Picking one opens the request form for it.
 */
public class SupportQueryListFragment extends ApiRequestBaseFragment implements
        SupportQueryAdapter.SupportQuerySelectListener {

    /**
     * Created in onCreate rather than in onCreateView, so the adapter and its items outlive a
     * recreated view.
     */
    private SupportQueryAdapter queryAdapter;

    /**
     * Shared with the adapter: results are appended to this same list and the adapter is notified.
     */
    private List<SupportSubType> supportQueries = new ArrayList<>();

    public static SupportQueryListFragment newInstance() {
        return new SupportQueryListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queryAdapter = new SupportQueryAdapter(supportQueries);
        queryAdapter.setSupportQuerySelectListener(this);
        // Loading runs once per fragment instance, not each time the view is created; results that
        // arrive before the RecyclerView exists are still kept in the list.
        loadSupportQueries();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_support_query_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView queryRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_support_queries);
        queryRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        queryRecyclerView.setAdapter(queryAdapter);
    }

    private void loadSupportQueries() {
        // The dialog is dismissed only in the success callback below.
        AppUtils.showProgressDialog(getContext());
        requestManager.fetchSupportQueries(
                PreferenceStore.getString(getActivity(), "access_token"),
                AppUtils.getLocale(),
                new ApiManager.SupportQueriesListener() {
                    @Override
                    public void onSupportQueriesLoaded(List<SupportSubType> supportType) {
                        AppUtils.dismissProgressDialog();
                        // addAll appends without clearing; since loadSupportQueries runs only from
                        // onCreate, each sub-type is added once per instance.
                        supportQueries.addAll(supportType);
                        queryAdapter.notifyDataSetChanged();
                    }
                },
                this,
                this
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        deliveryButtonController.showDeliveryButtons(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).showBackToolbar(getResources().getString(R
                .string.title_activity_support), true);
    }

    @Override
    public void onSupportQuerySelected(String query, String queryAr, String type) {
        SupportComplaintFragment supportComplaintFragment = SupportComplaintFragment
                .newInstance(query, queryAr, type);
        // ADD_TO_BACK_STACK_AND_REPLACE keeps this list on the back stack, so its adapter and
        // items are reused when the user comes back.
        interactionListener.showFragment(supportComplaintFragment, supportComplaintFragment
                .getClass().getName(), 0, 0, BaseFragment.FragmentTransactionType
                .ADD_TO_BACK_STACK_AND_REPLACE);
    }

    @Override
    public String getLanguage() {
        // The language is taken from the locale string resource, so it follows the resources of
        // the app's current locale.
        return getString(R.string.locale);
    }
}
