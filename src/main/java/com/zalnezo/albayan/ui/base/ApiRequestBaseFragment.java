/*
 * Fragment counterpart of the activity base. It gets the shared ApiManager and registers itself in
 * onCreate, and passes itself to cancelRequest in onDestroy, so the span covers the whole fragment
 * instance rather than only its visible period. Error callbacks close the progress dialog and show
 * their dialogs on the host activity.
 */
package com.zalnezo.albayan.ui.base;

import android.os.Bundle;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.RequestOwner;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.api.ErrorMapper;
import com.zalnezo.albayan.common.ErrorHandler;

public class ApiRequestBaseFragment extends BaseFragment implements ErrorHandler,RequestOwner {
  protected ApiManager requestManager;

  @Override public final String getScreenName() {
    return toString();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getActivity() must be non-null here, which holds once the fragment is attached.
    requestManager = ApiManager.getInstance(getActivity().getApplicationContext());
    requestManager.addRequestTag(this);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    requestManager.cancelRequest(this);
  }

  @Override public void onError(int errorResourceId) {
    AppUtils.dismissProgressDialog();
    String errorMessage = getResources().getString(errorResourceId);
    AppUtils.showErrorDialog(errorMessage, getString(R.string.ok), true,getActivity());
  }

  @Override public void onServerError(int serverErrorCode) {
    AppUtils.dismissProgressDialog();
    // 4010: the access token is no longer valid
    if (serverErrorCode == 4010) {
      AppUtils.showTokenExpiredDialog(getActivity());
    } else {
      String serverErrorMessage =
          getResources().getString(ErrorMapper.getErrorMessageResId(serverErrorCode));
      AppUtils.showErrorDialog(serverErrorMessage, getString(R.string.ok), true,getActivity());
    }
  }


}
