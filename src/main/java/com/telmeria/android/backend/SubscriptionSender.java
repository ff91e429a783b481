/*
 * Collects the subscription fields into an ordered map and posts them through
 * BackendController.submitSubscription on a new thread named subscription. The map is filled on
 * the caller's thread and afterwards only read by that thread. Null values never reach the form,
 * since the backend call skips them; this includes whole blocks when the measurement, telephony
 * info, names or address are absent. A failure is only logged.
 */
package com.telmeria.android.backend;

import android.content.Context;

import com.telmeria.android.Logger;
import com.telmeria.android.model.Measurement;
import com.telmeria.android.network.TelephonyInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends a subscription or an offer request with the user's contact details, the measurement and
 * the device's operator to the backend. Sending runs in the background and reports nothing back.
 */
public class SubscriptionSender {

    /**
     * Values for the type field: 0 for a subscription and 1 for an offer request.
     */
    public static final int sendSubscription = 0;
    public static final int requestOffer = 1;

    private final BackendController backend;

    public SubscriptionSender(Context context) {
        backend = new BackendController(context);
    }

    /**
     * Same as submitSubscriptionWithDetails with no names and no address.
     */
    public void submitSubscription(int type, String email, String tel, String brand, long rank, Measurement measurement,
                                   TelephonyInfo telephonyInfo, String comment, boolean flag) {
        submitSubscriptionWithDetails(type, email, tel, brand, rank, measurement, telephonyInfo, comment, flag, null, null);
    }

    public void submitSubscriptionWithDetails(int type, String email, String tel, String brand, long rank, Measurement measurement,
                                              TelephonyInfo telephonyInfo, String comment, boolean flag,
                                              PersonalDetails details, PostalAddress address) {
        // LinkedHashMap keeps insertion order, so the form fields go out in the order they are put
        // here.
        final Map<String, Object> fields = new LinkedHashMap<String, Object>();
        fields.put("type", type);
        fields.put("email", email);
        fields.put("tel", tel);
        fields.put("brand", brand);
        fields.put("rank", rank);
        fields.put("comment", comment);
        fields.put("flag", flag);
        if (measurement != null) {
            fields.put("measurementTime", measurement.getTime());
            fields.put("downloadSpeed", measurement.getDownloadSpeed());
            fields.put("uploadSpeed", measurement.getUploadSpeed());
            fields.put("operator", measurement.getOperatorName());
        }
        if (telephonyInfo != null) {
            fields.put("country", telephonyInfo.getCountryIso3());
            fields.put("mccmnc", telephonyInfo.getNetworkOperatorCode());
        }
        if (details != null) {
            fields.put("firstName", details.firstName);
            fields.put("lastName", details.lastName);
        }
        if (address != null) {
            fields.put("street", address.street);
            fields.put("city", address.city);
            fields.put("state", address.state);
            fields.put("postcode", address.postcode);
        }
        // The caller returns before the request is made and learns nothing of its outcome, and
        // each call starts its own thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    backend.submitSubscription(fields);
                } catch (Exception e) {
                    Logger.warn(e, "Subscription not sent");
                }
            }
        }, "subscription").start();
    }
}
