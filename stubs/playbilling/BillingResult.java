package playbilling;

/**
 * Stand-in for the billing library's result of a billing call: its response code (0 is OK).
 */
public class BillingResult {
    public int responseCode;
}
