/*
 * Replays stored recharge requests in the background. Each intent is handled on the IntentService
 * worker thread. It checks connectivity, copies the pending requests from the database, and sends
 * one recharge call per request with the current access token. A success deletes that request's
 * row. Server error 4020, which the log calls a duplicate request, also deletes it. Other errors
 * leave the row stored for a later run. onCreate registers the service with ApiManager, and
 * pendingRequestId carries the failing request's id into onServerError.
 */
package com.zalnezo.albayan;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.zalnezo.albayan.api.RequestOwner;
import com.zalnezo.albayan.api.ApiManager;
import com.zalnezo.albayan.api.ErrorMapper;
import com.zalnezo.albayan.common.ErrorHandler;
import com.zalnezo.albayan.database.DatabaseManager;
import com.zalnezo.albayan.database.PendingPaymentRequest;
import com.zalnezo.albayan.c.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class PendingPaymentService extends IntentService implements ErrorHandler,
        RequestOwner
{
    private DatabaseManager paymentDatabase;
    private ApiManager paymentManager;
    private SessionManager userSession;
    private Long pendingRequestId;


    /**
     * IntentService uses this string as the name of its worker thread.
     */
    public PendingPaymentService() {
        super("PendingPaymentRequest");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        paymentManager = ApiManager.getInstance(getApplicationContext());
        // Registers this service's screen name as a pending request tag, so replies to its
        // requests are delivered.
        paymentManager.addRequestTag(this);
        paymentDatabase = DatabaseManager.getInstance();
        userSession = SessionManager.getInstance();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With no network the intent is dropped without retry; the rows stay in the database for a
        // later start.
        if (AppUtils.isNetworkConnected()) {
            // The loop walks its own copy of the list, so rows deleted by success callbacks cannot
            // disturb the iteration.
            List<PendingPaymentRequest> pendingRequestList = new ArrayList<>();
            pendingRequestList.addAll(paymentDatabase.getPendingPaymentRequests());
            for (final PendingPaymentRequest pendingPaymentRequest : pendingRequestList) {
                // The amount and top-up number are stored as whole numbers; intValue() only
                // unboxes them.
                paymentManager.recharge(userSession.getAccessToken(), pendingPaymentRequest.getAmount
                        ().intValue(),  pendingPaymentRequest.getIrtawiCardNo(), pendingPaymentRequest
                        .getMwTopUpNo().intValue(), pendingPaymentRequest.getPaymentDescription(), new ApiManager
                        .RechargeListener
                        () {
                    @Override
                    public void onRechargeSuccess() {
                        paymentDatabase.getPendingPaymentRequestDao().deleteByKey
                                (pendingPaymentRequest.getId
                                ());
                        Log.d("PendingPaymentRequest", " success");
                    }
                }, new ErrorHandler() {
                    @Override
                    public void onError(int messageResId) {
                        PendingPaymentService.this.onError(messageResId);
                    }

                    @Override
                    public void onServerError(int serverErrorCode) {
                        // Shared field read by onServerError; it holds the id of the request whose
                        // error this is, not the latest one issued by the loop.
                        pendingRequestId = pendingPaymentRequest.getId();
                        PendingPaymentService.this.onServerError(serverErrorCode);
                    }
                }, this);
            }
        }
    }

    @Override
    public String getScreenName() {
        return this.getClass().getName();
    }

    /**
     * Left empty, so a client-side error keeps the pending row for a later run.
     */
    @Override
    public void onError(int messageResId) {

    }

    @Override
    public void onServerError(int serverErrorCode) {
        // Any code other than 4020 leaves the row in place to be retried.
        if (serverErrorCode == 4020) {
            Log.d("PendingPaymentRequest", "duplicate request" + ErrorMapper.getMessage(serverErrorCode));
            paymentDatabase.getPendingPaymentRequestDao().deleteByKey(pendingRequestId);
        }
    }
}
