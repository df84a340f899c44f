/*
 * Stand-in for the store's in-app billing service (version 3), which MainActivity binds; no store
 * can be had here. It holds the three calls the app makes. Stub.asInterface hands out the binder's
 * own service when it has one, and otherwise a plain service that answers unpaid: it owns nothing
 * and sells nothing.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return new Unpaid();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** The store's answers for a user who has bought nothing, where nothing is for sale. */
    class Unpaid extends Stub {
        private static final int BILLING_RESPONSE_RESULT_OK = 0;
        private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle owned = new Bundle();
            owned.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            return owned;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle details = new Bundle();
            details.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            details.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return details;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle buy = new Bundle();
            buy.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
            return buy;
        }
    }
}
