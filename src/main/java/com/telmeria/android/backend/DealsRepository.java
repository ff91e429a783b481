/*
 * Keeps one process-wide list of OperatorDeals. refreshDeals fetches the deals JSON for the
 * device's country and operator code on a new thread, parses each array element and swaps the
 * whole list in at once. Readers never block and see either the old or the new list, starting from
 * an empty one until a refresh succeeds.
 */
package com.telmeria.android.backend;

import android.content.Context;

import com.telmeria.android.Logger;
import com.telmeria.android.model.OperatorDeals;
import com.telmeria.android.network.SharedTelephonyInfo;
import com.telmeria.android.network.TelephonyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * Process-wide list of the operator deals for the device's country, fetched from the backend in
 * the background.
 */
public class DealsRepository {

    private static final DealsRepository instance = new DealsRepository();
    /**
     * volatile and replaced whole, never changed in place, so a reader thread sees a complete
     * list; getDeals hands out this live reference, while getDealsCopy gives a list the caller may
     * change.
     */
    private volatile List<OperatorDeals> deals = Collections.emptyList();

    public static DealsRepository getInstance() {
        return instance;
    }

    /**
     * Fetches the deals without blocking the caller; the list is replaced when the reply is read.
     */
    public void refreshDeals(Object listener, Context context) {
        final TelephonyInfo ti = SharedTelephonyInfo.getInstance(context);
        final BackendController backend = new BackendController(context);
        new Thread(new Runnable() {
            public void run() {
                // Any failure, whether network, status or JSON, leaves the previous list in place
                // and is only logged. Several refreshes may run at once, and the last one to
                // finish wins.
                try {
                    JSONArray array = new JSONArray(backend.fetchDeals(ti.getCountryIso3(), ti.getNetworkOperatorCode()));
                    List<OperatorDeals> list = new ArrayList<OperatorDeals>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(new OperatorDeals(array.getJSONObject(i)));
                    }
                    deals = list;
                } catch (Exception e) {
                    Logger.warn(e, "Deals not refreshed");
                }
            }
        }, "deals").start();
    }

    public boolean hasDeals() {
        return !deals.isEmpty();
    }

    public int getDealCount() {
        return deals.size();
    }

    public List<OperatorDeals> getDeals() {
        return deals;
    }

    public List<OperatorDeals> getDealsCopy() {
        return new ArrayList<OperatorDeals>(deals);
    }

    /**
     * Returns the first entry whose isMyOperator accepts the code, or null when none does or
     * before the first successful refresh.
     */
    public OperatorDeals findDealsForOperator(String mccmnc) {
        for (OperatorDeals d : deals) {
            if (d.isMyOperator(mccmnc)) {
                return d;
            }
        }
        return null;
    }
}
