package playbilling;

/**
 * Stand-in for the billing library's shared results, each with the public response code that
 * fits it.
 */
public final class BillingResults {
    public static final BillingResult OK = of(0);
    public static final BillingResult BILLING_UNAVAILABLE = of(3);
    public static final BillingResult DEVELOPER_ERROR = of(5);
    public static final BillingResult ERROR = of(6);
    public static final BillingResult SERVICE_DISCONNECTED = of(-1);
    public static final BillingResult SERVICE_TIMEOUT = of(-3);
    /** Asking to connect while a connection is being set up is a misuse of the client. */
    public static final BillingResult ALREADY_CONNECTING = of(5);
    /** The connected store lacks a feature the request needs: FEATURE_NOT_SUPPORTED. */
    public static final BillingResult SUBSCRIPTIONS_UNSUPPORTED = of(-2);
    public static final BillingResult EXTRA_PARAMS_UNSUPPORTED = of(-2);
    public static final BillingResult MULTI_ITEM_UNSUPPORTED = of(-2);
    public static final BillingResult OFFER_TOKEN_UNSUPPORTED = of(-2);

    public static BillingResult of(int responseCode) {
        BillingResult result = new BillingResult();
        result.responseCode = responseCode;
        return result;
    }
}
