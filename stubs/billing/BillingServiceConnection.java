package billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.android.billingclient.api.BillingClientImpl;

import logging.BillingLogger;
import playbilling.BillingResult;
import playbilling.BillingResults;
import playbilling.ResponseListener;

/**
 * Stand-in for the billing library's connection to the store's billing service. A binder that
 * holds no local BillingStore (as from any real store app) counts as billing unavailable. With a
 * store, it finds the highest request version the store supports for in-app products, sets the
 * client's feature flags from it, marks the client connected and reports OK to the listener.
 */
public final class BillingServiceConnection implements ServiceConnection {
    private static final int[] API_VERSIONS = {15, 9, 6, 3};

    private final BillingClientImpl client;
    private final ResponseListener listener;

    public BillingServiceConnection(BillingClientImpl client, ResponseListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        BillingLogger.debug("BillingClient", "Billing service connected.");
        IInterface local = service == null ? null : service.queryLocalInterface(BillingStore.DESCRIPTOR);
        BillingResult result = BillingResults.BILLING_UNAVAILABLE;
        client.connectionState = 0;
        if (local instanceof BillingStore) {
            BillingStore store = (BillingStore) local;
            String packageName = client.applicationContext.getPackageName();
            try {
                for (int version : API_VERSIONS) {
                    if (BillingLogger.getResponseCode(store.isBillingSupported(version, packageName, "inapp"), "BillingClient") == 0) {
                        client.subscriptionsSupported = BillingLogger.getResponseCode(store.isBillingSupported(version, packageName, "subs"), "BillingClient") == 0;
                        client.extraParamsSupported = version >= 6;
                        client.pendingPurchasesSupported = version >= 9;
                        client.offerTokensSupported = version >= 15;
                        client.skuPackageNameSupported = version >= 15;
                        client.multiItemSupported = version >= 15;
                        client.pendingPurchasesEnabled = client.pendingPurchasesSupported && client.enablePendingPurchases;
                        client.store = store;
                        client.connectionState = 2;
                        result = BillingResults.OK;
                        break;
                    }
                }
            } catch (RemoteException e) {
                BillingLogger.warn("BillingClient", "Exception while checking if billing is supported; try to reconnect");
                result = BillingResults.SERVICE_DISCONNECTED;
            }
        }
        listener.onResponse(result);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        BillingLogger.warn("BillingClient", "Billing service disconnected.");
        client.store = null;
        client.connectionState = 0;
    }
}
