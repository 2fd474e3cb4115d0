package billing;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Stand-in for the store app's in-app billing service, as the billing stand-in talks to it once
 * bound. Nothing in the app implements it: only a store that answers the bind intent
 * "com.android.vending.billing.InAppBillingService.BIND" with a binder holding a local
 * BillingStore (attachInterface under DESCRIPTOR) is ever used.
 *
 * Every answer is a Bundle with an int "RESPONSE_CODE" (0 OK) and, on success:
 * getSkuDetails "DETAILS_LIST" (ArrayList of product JSON with "productId", "type", "price", ...),
 * getPurchases "INAPP_PURCHASE_DATA_LIST" (ArrayList of purchase JSON with "productId",
 * "purchaseToken", "purchaseState", "acknowledged"), getBuyIntent and getBuyIntentExtraParams
 * "BUY_INTENT" (a PendingIntent whose activity returns "RESPONSE_CODE" and
 * "INAPP_PURCHASE_DATA").
 */
public interface BillingStore extends IInterface {
    String DESCRIPTOR = "billing.BillingStore";

    Bundle isBillingSupported(int apiVersion, String packageName, String skuType) throws RemoteException;

    Bundle getSkuDetails(String packageName, String skuType, ArrayList<String> skus) throws RemoteException;

    Bundle getPurchases(String packageName, String skuType) throws RemoteException;

    Bundle getBuyIntent(String packageName, String sku, String skuType) throws RemoteException;

    Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String skuType, Bundle extras)
            throws RemoteException;

    Bundle acknowledgePurchase(String packageName, String purchaseToken) throws RemoteException;
}
