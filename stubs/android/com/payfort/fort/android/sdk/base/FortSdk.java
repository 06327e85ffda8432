// Stand-in for the Payfort FORT SDK's com.payfort.fort.android.sdk.base.FortSdk. The FORT SDK is
// billing: no registry serves it here and a stand-in may take no payment. Every payment answers
// unpaid, through the failure callback. Only a test's own call of answerNextPaymentPaid() makes the
// next payment (that one only) answer paid, through the success callback.
package com.payfort.fort.android.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.payfort.fort.android.sdk.base.callbacks.FortCallBackManager;
import com.payfort.sdk.android.dependancies.base.FortInterfaces;
import com.payfort.sdk.android.dependancies.models.FortRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Runs a card payment with the FORT gateway and reports how it ended.
 */
public class FortSdk {
    private static final FortSdk INSTANCE = new FortSdk();
    private static boolean answerNextPaid;

    public static FortSdk getInstance() {
        return INSTANCE;
    }

    /**
     * This device's id for the gateway: made locally once and kept on the device.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences store = context.getApplicationContext()
                .getSharedPreferences("com.payfort.fort.android.sdk", Context.MODE_PRIVATE);
        String deviceId = store.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            store.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    /**
     * Test hook: the next payment answers paid. Nothing in the app calls it.
     */
    public static synchronized void answerNextPaymentPaid() {
        answerNextPaid = true;
    }

    /**
     * Runs the payment and answers on the main thread, as the payment screen's result would.
     */
    public void registerCallback(Activity activity, FortRequest fortRequest, String environment,
                                 int requestCode, FortCallBackManager callBackManager,
                                 final FortInterfaces.OnTnxProcessed callback) {
        // The activity, environment, request code and callBackManager are ignored. The FORT SDK
        // opens its payment screen and reports through onActivityResult. Here the answer comes
        // straight from answerNextPaid, and onCancel is never called.
        final boolean paid;
        synchronized (FortSdk.class) {
            paid = answerNextPaid;
            answerNextPaid = false;
        }
        final Map<String, String> request = fortRequest.getRequestMap();
        // This response is built here from the request, with sdk_token dropped and fixed status
        // codes. It is not received from the gateway.
        final Map<String, String> response = new HashMap<>();
        if (request != null) {
            response.putAll(request);
            response.remove("sdk_token");
        }
        if (paid) {
            response.put("status", "14");
            response.put("response_code", "14000");
            response.put("response_message", "Success");
            response.put("fort_id", String.valueOf(System.currentTimeMillis()));
        } else {
            response.put("status", "13");
            response.put("response_code", "13000");
            response.put("response_message", "Transaction declined");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callback.onSuccess(request, response);
                } else {
                    callback.onFailure(request, response);
                }
            }
        });
    }
}
