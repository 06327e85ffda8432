package com.zalnezo.albayan.ui.history;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.PreferenceStore;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.adapter.HistoryAdapter;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.api.model.TransactionModels;
import com.zalnezo.albayan.common.VAGRoundedStdThinTextView;
import com.zalnezo.albayan.ui.base.ApiRequestBaseFragment;
import com.zalnezo.albayan.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows transaction history page by page. New server data is cached in the local database, and the
 * database is shown when there is no network or nothing new.
 */
public class HistoryListFragment extends ApiRequestBaseFragment implements HistoryAdapter.LoadMoreListener{

  private RecyclerView historyList;
  private RecyclerView.LayoutManager layoutManager;
  private VAGRoundedStdThinTextView timelineText;
  private VAGRoundedStdThinTextView noHistoryText;

  /**
   * Fragment entry point, creates a new instance of this fragment.
   *
   * @return A new instance of fragment HistoryListFragment.
   */
    public static HistoryListFragment newInstance() {
    return new HistoryListFragment();
  }

    private HistoryAdapter historyAdapter;
    private int totalCount;
    private List<TransactionModels.Transaction> transactions = new ArrayList<>();
    private int offset=0;
    /**
     * Each request asks for at most 30 transactions, starting at offset.
     */
    private int pageSize = 30;


    /**
     * Set once any list has been shown. A later null result then leaves the screen as it is
     * instead of showing the empty message.
     */
    private boolean dataLoaded=false;


    private void loadTransactions(){



        // This progress dialog is closed in showTransactions or in onServerError.
        AppUtils.showProgressDialog(getContext());

        if(AppUtils.isNetworkConnected()){

            requestManager.fetchHistory(PreferenceStore.getString(getContext(),"access_token"),offset,pageSize, new ApiManager.HistoryListener() {
                @Override
                public void onHistoryLoaded(List<TransactionModels.Transaction> response) {

                    // The first item carries the server's total count. If it differs from the
                    // number of locally stored rows, the page is shown and saved; otherwise the
                    // stored rows are shown.
                    if(response.get(0).getTotalCount() != database.getTransactionCount()){
                        /**
                         * If data is newly loaded from server save it in the database and then
                         * show in screen
                         */
                        showTransactions(response);
                        // Rows are saved only after the page has been shown.
                        for (TransactionModels.Transaction transaction: response) {
                            database.addTransaction(transaction);
                        }

                    }
                    else {
                        /**
                         * Nothing new on the server, so the stored transactions are shown in place
                         * of those shown so far
                         */
                        transactions.clear();
                        showTransactions(database.getTransactions());
                    }
                }
            },this,this);
        }

        else{
            /**
             * If there is no internet conection it uses database to show data in UI
             */
            showTransactions(database.getTransactions());
        }

    }

    private void showTransactions(List<TransactionModels.Transaction> response){
      if(response!=null) {
          AppUtils.dismissProgressDialog();
          dataLoaded=true;
          timelineText.setVisibility(View.VISIBLE);
          // Stores the total count from the first item. onLoadMore uses it as the upper limit for
          // offset.
          totalCount = response.get(0).getTotalCount();
          appendTransactions(response);
      }
        else if(!dataLoaded){
          AppUtils.dismissProgressDialog();
          dataLoaded = false;
          noHistoryText.setVisibility(View.VISIBLE);

      }
    }

    private void appendTransactions(List<TransactionModels.Transaction> response){
      int totalItemInList =0;

      // Type-1 transactions are dropped, and totalItemInList counts only the kept rows. For
      // example, a page of 30 with 4 of type 1 appends 26 and reports 26.
      for(int i=0;i<response.size();i++){
        // transactions of type 1 are not listed in the history
        if(!(response.get(i).getTransactionType() == 1)) {
          transactions.add(response.get(i));
          totalItemInList++;

        }

      }

      if(transactions.isEmpty()) {
        /**
         * If there is no transaction to show in history this check displays no transaction message
         */
        noHistoryText.setVisibility(View.VISIBLE);
        historyList.setVisibility(View.GONE);
      }
      else if(0 != totalItemInList) {
        historyList.setVisibility(View.VISIBLE);
        noHistoryText.setVisibility(View.GONE);
        // The adapter gets the whole accumulated list plus the server's total, which decides
        // whether another page is requested.
        historyAdapter.setTransactions(transactions,totalCount);
      }
    }

    @Override
    public void onServerError(int serverErrorCode) {
      AppUtils.dismissProgressDialog();
      // 4012: no transactions for this user, 4010: the access token is no longer valid
      if (serverErrorCode == 4012) {
            noHistoryText.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
            timelineText.setVisibility(View.INVISIBLE);
        }

      else if (serverErrorCode == 4010) {
        AppUtils.showTokenExpiredDialog(getActivity());
      }else {
        // Other codes use the base handling, which maps the code to a message dialog.
        super.onServerError(serverErrorCode);
      }
    }

    @Override public void onStart() {
    super.onStart();
    deliveryButtonController.showDeliveryButtons(false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_history_list, container, false);
  }

  @Override
    public void onResume() {
    super.onResume();
    ((BaseActivity) getActivity()).showHomeToolbarTitle(getResources().getString(R.string.title_activity_history));

    }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Views are bound before loading, because the load callbacks write to them.
    bindViews(getView());
    loadTransactions();


  }

  private void bindViews(View view) {
    historyList = (RecyclerView) view.findViewById(R.id.recyclerview_historyList);
    timelineText = (VAGRoundedStdThinTextView) view.findViewById(R.id.txt_activity_timeline);
    noHistoryText= (VAGRoundedStdThinTextView) view.findViewById(R.id.txt_no_history);
    layoutManager = new LinearLayoutManager(view.getContext());
    historyList.setLayoutManager(layoutManager);
    historyList.setFitsSystemWindows(true);

    historyAdapter = new HistoryAdapter();
    historyAdapter.setListener(this);

    historyList.setAdapter(historyAdapter);
  }

    @Override
    public void onLoadMore(int nextOffset) {
        // Requests another page only while online and nextOffset does not pass the stored total.
        // With a total of 75, nextOffset 60 loads a page and 80 does not. Offline, every stored
        // transaction is already shown.
        if(AppUtils.isNetworkConnected() && nextOffset<=totalCount) {
            offset = nextOffset;
            loadTransactions();
        }
    }
}
