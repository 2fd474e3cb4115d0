package playbilling;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Stand-in for the billing library's purchases-updated listener: hears the outcome of a purchase
 * flow, with the purchases it made (null when there are none).
 */
public interface PurchasesUpdatedListener {
    void handlePurchases(BillingResult billingResult, List<Purchase> purchases);
}
