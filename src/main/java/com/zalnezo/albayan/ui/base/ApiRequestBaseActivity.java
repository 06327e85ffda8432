/*
 * Activity base that gets the shared ApiManager in onCreate, registers itself with it in onStart
 * and passes itself to cancelRequest in onStop, so its requests are tied to the span between
 * onStart and onStop. Each error callback first closes any progress dialog. It then shows either
 * the local message, the token-expired dialog, or a message that ErrorMapper resolves from the
 * server code.
 */
package com.zalnezo.albayan.ui.base;

import android.os.Bundle;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.RequestOwner;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.api.ErrorMapper;
import com.zalnezo.albayan.common.ErrorHandler;

/**
 * Base for activities that call the API. Request errors arrive as a local message resource id in
 * onError or as a server error code in onServerError.
 */
public class ApiRequestBaseActivity extends BaseActivity implements ErrorHandler,RequestOwner {
  protected ApiManager requestManager;

  @Override public String getScreenName() {
    return toString();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This uses the application context, not the activity, for the singleton accessor. onStart
    // dereferences this field, so it must be set here first.
    requestManager = ApiManager.getInstance(getApplicationContext());
  }

  @Override protected void onStart() {
    super.onStart();
    requestManager.addRequestTag(this);
  }

  @Override protected void onStop() {
    super.onStop();
    requestManager.cancelRequest(this);
  }

  @Override public void onError(int errorResourceId) {
    AppUtils.dismissProgressDialog();
    String errorMessage = getResources().getString(errorResourceId);
    AppUtils.showErrorDialog(errorMessage, getString(R.string.ok), true,this);
  }

  @Override public void onServerError(int serverErrorCode) {
    AppUtils.dismissProgressDialog();
    // 4010: the access token is no longer valid
    if (serverErrorCode == 4010) {
      AppUtils.showTokenExpiredDialog(this);
    } else {
      String serverErrorMessage =
          getResources().getString(ErrorMapper.getErrorMessageResId(serverErrorCode));
      AppUtils.showErrorDialog(serverErrorMessage, getString(R.string.ok), true,this);
    }

  }

  @Override protected int getRootContainerId() {
    return super.getRootContainerId();
  }

}
