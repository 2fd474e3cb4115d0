package playbilling;

/**
 * Stand-in for the billing library's acknowledge-purchase listener.
 */
public interface AcknowledgeListener {
    void onAcknowledgeResponse(BillingResult billingResult);
}
