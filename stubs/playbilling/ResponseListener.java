package playbilling;

/**
 * Stand-in for the billing library's set-up listener: hears how connecting to the store ended.
 */
public interface ResponseListener {
    void onResponse(BillingResult billingResult);
}
