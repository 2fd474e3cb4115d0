package billing;

import app.billing.SkuDetailsHandler;
import playbilling.BillingResults;

/**
 * Stand-in for the billing library's details-query timeout: tells the handler the query timed
 * out, with no details.
 */
public final class SkuDetailsTimeout implements Runnable {
    private final SkuDetailsHandler handler;

    public SkuDetailsTimeout(SkuDetailsHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.updateSkuPrices(BillingResults.SERVICE_TIMEOUT, null);
    }
}
