package playbilling;

/**
 * Stand-in for the billing library's acknowledge-purchase parameters: the purchase's token.
 */
public class AcknowledgePurchaseParams {
    public String purchaseToken;
}
