/*
 * Lists FAQ entries fetched from the server and opens a detail screen for a tapped entry, or the
 * support query list when the title view is tapped. The adapter is built over faqList in onCreate,
 * and the fetch starts there too, before any view exists. bindViews later attaches that adapter to
 * the RecyclerView. The fetch callback appends the results to faqList and notifies the adapter, so
 * the list fills whether the response arrives before or after the view is bound.
 */
package com.zalnezo.albayan.ui.support;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.adapter.FaqAdapter;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.api.model.AnnouncementModels;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;
import com.zalnezo.albayan.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SupportFaqListFragment extends ApiRequestBaseFragment implements
        View.OnClickListener, FaqAdapter.OnFaqClickListener {

    private final String logTag = SupportFaqListFragment.class.getName();
    private RecyclerView faqRecyclerView;
    private FaqAdapter faqAdapter;
    private TextView queryTitleView;

    /**
     * This list is handed to the adapter in onCreate, and the positions reported to onFaqClick
     * index into it.
     */
    private List<AnnouncementModels.Announcement> faqList = new ArrayList<>();

    private RecyclerView.LayoutManager layoutManager;

    public static SupportFaqListFragment newInstance() {
        return new SupportFaqListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        faqAdapter = new FaqAdapter(this, faqList);
        // Started in onCreate, so it runs once per fragment instance rather than on every view
        // recreation.
        loadFaqs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_support, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

    }

    private void bindViews(View view) {
        requestManager = ApiManager.getInstance(getActivity());
        queryTitleView = (TextView) view.findViewById(R.id.txt_select_query);
        faqRecyclerView = (RecyclerView) view.findViewById(R.id.faq_recycler_view);

        layoutManager = new LinearLayoutManager(view.getContext());
        faqRecyclerView.setLayoutManager(layoutManager);
        faqRecyclerView.setFitsSystemWindows(true);
        queryTitleView.setOnClickListener(this);
        faqRecyclerView.setAdapter(faqAdapter);
        // Notifies the adapter in case the fetch finished before the view was bound.
        faqAdapter.notifyDataSetChanged();
    }

    private void loadFaqs() {
        // The callback dismisses this dialog in both branches, including an empty result.
        AppUtils.showProgressDialog(getContext());
        requestManager.fetchFaq(
                PreferenceStore.getString(getActivity(), "access_token"),
                AppUtils.getLocale(),
                new ApiManager.FaqListener() {
                    @Override
                    public void onFaqLoaded(List<AnnouncementModels.Announcement> faqList) {
                        if (faqList.size() > 0) {
                            AppUtils.dismissProgressDialog();
                            // The parameter shadows the field, so the outer instance reference is
                            // needed to reach the stored list. Results are appended, not used to
                            // replace earlier entries.
                            SupportFaqListFragment.this.faqList.addAll(faqList);
                            faqAdapter.notifyDataSetChanged();
                            Log.d(logTag, " faq" + faqList.size());
                        } else {
                            AppUtils.dismissProgressDialog();
                        }

                    }
                },
                this,
                this
        );
    }

    @Override
    public void onClick(View v) {
        // Only queryTitleView registers this listener, so every click opens the query list and
        // adds it to the back stack.
        SupportQueryListFragment supportQueryListFragment = SupportQueryListFragment.newInstance();
        interactionListener.showFragment(supportQueryListFragment, supportQueryListFragment.getClass()
                .getName(), 0, 0, BaseFragment.FragmentTransactionType
                .ADD_TO_BACK_STACK_AND_REPLACE);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).showHomeToolbarTitle(getResources().getString(R
                .string.title_activity_support));
        deliveryButtonController.showDeliveryButtons(false);
    }

    @Override
    public void onFaqClick(int position) {

        // The description is passed first and the title second, matching the parameter order of
        // newInstance.
        SupportFaqDetailFragment supportFAQDetailFragment = SupportFaqDetailFragment.newInstance(
                faqList.get(position).getDescription(),
                faqList.get(position).getTitle());
        interactionListener.showFragment(supportFAQDetailFragment, supportFAQDetailFragment.getClass()
                .getName(), 0, 0, BaseFragment.FragmentTransactionType
                .ADD_TO_BACK_STACK_AND_REPLACE);
    }

}
