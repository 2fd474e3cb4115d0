package playbilling;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

/**
 * Stand-in for the billing library's purchase-flow parameters, with the fields
 * app.billing.PurchaseClickListener fills in.
 */
public class BillingFlowParams {
    public boolean packageNameSet;
    public String accountId;
    public String obfuscatedProfileId;
    public String oldSkuPurchaseToken;
    public int prorationMode;
    public ArrayList<SkuDetails> skuDetailsList;
    public boolean vrPurchaseFlow;
}
