package billing;

import android.content.Context;

import playbilling.PurchasesUpdatedListener;

/**
 * Stand-in for the billing library's broadcast manager: pairs the context the purchases receiver
 * is registered on with that receiver.
 */
public final class BroadcastManager {
    public final Context context;
    public final PurchasesReceiver receiver;

    public BroadcastManager(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.receiver = new PurchasesReceiver(this, listener);
    }
}
