package com.android.billingclient.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import billing.BillingServiceConnection;
import billing.BillingStore;
import billing.BroadcastManager;
import logging.BillingLogger;
import playbilling.AcknowledgeListener;
import playbilling.AcknowledgePurchaseParams;
import playbilling.BillingResult;
import playbilling.BillingResults;
import playbilling.PurchasesUpdatedListener;

/**
 * Stand-in for the billing library's client. MainActivity drives the connection itself; this
 * holds its state and runs requests against the connected store on a background thread. Until
 * a store is connected (never, unless a test sets one up) it answers SERVICE_DISCONNECTED.
 */
public class BillingClientImpl extends BillingClient {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "BillingClient");
        thread.setDaemon(true);
        return thread;
    });

    /** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int connectionState;
    /** Library version sent to the store. */
    public final String libraryVersion;
    /** Main-thread handler: results reach the app's listeners here. */
    public final Handler uiThreadHandler;
    public final BroadcastManager broadcastManager;
    public final Context applicationContext;
    public BillingServiceConnection serviceConnection;
    /**
     * Set when connected. pendingPurchasesSupported means request version 9, and
     * skuPackageNameSupported request version 15; pendingPurchasesEnabled means pending purchases
     * are both supported and enabled.
     */
    public boolean subscriptionsSupported, extraParamsSupported, pendingPurchasesSupported, offerTokensSupported,
            skuPackageNameSupported, multiItemSupported, pendingPurchasesEnabled;
    public final boolean enablePendingPurchases;
    /** The connected store, null while not connected. */
    public volatile BillingStore store;

    public BillingClientImpl(String version, boolean enablePendingPurchases, Context context, PurchasesUpdatedListener listener) {
        this.libraryVersion = version != null ? version : "1.0";
        this.enablePendingPurchases = enablePendingPurchases;
        this.uiThreadHandler = new Handler(Looper.getMainLooper());
        this.applicationContext = context.getApplicationContext();
        this.broadcastManager = new BroadcastManager(this.applicationContext, listener);
    }

    public boolean isReady() {
        return connectionState == 2 && store != null;
    }

    public Handler getUiThreadHandler() {
        return uiThreadHandler;
    }

    /** Reports a result to the purchases listener on the main thread, with no purchases. */
    public void deliverPurchasesResult(BillingResult result) {
        uiThreadHandler.post(() -> broadcastManager.receiver.listener.handlePurchases(result, null));
    }

    /** The result to report when a request could not be scheduled. */
    public BillingResult getUnscheduledResult() {
        return connectionState == 0 || connectionState == 3 ? BillingResults.SERVICE_DISCONNECTED : BillingResults.ERROR;
    }

    /**
     * Runs the callable on a background thread and returns its Future, or null when it cannot be
     * scheduled. If it is not done after timeoutMs it is cancelled and onTimeout runs on handler.
     */
    public Future executeAsync(Callable callable, long timeoutMs, Runnable onTimeout, Handler handler) {
        Future future;
        try {
            future = EXECUTOR.submit(callable);
        } catch (Exception ex) {
            BillingLogger.warn("BillingClient", "Async task throws exception " + ex);
            return null;
        }
        handler.postDelayed(() -> {
            if (!future.isDone() && !future.isCancelled()) {
                future.cancel(true);
                BillingLogger.warn("BillingClient", "Async task is taking too long, cancel it!");
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        }, timeoutMs);
        return future;
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgeListener listener) {
        if (!isReady()) {
            uiThreadHandler.post(() -> listener.onAcknowledgeResponse(BillingResults.SERVICE_DISCONNECTED));
            return;
        }
        Callable<Void> request = () -> {
            BillingResult result;
            try {
                Bundle response = store.acknowledgePurchase(applicationContext.getPackageName(), params.purchaseToken);
                result = BillingResults.of(BillingLogger.getResponseCode(response, "BillingClient"));
            } catch (Exception ex) {
                BillingLogger.warn("BillingClient", "Error acknowledge purchase; ex: " + ex);
                result = BillingResults.SERVICE_DISCONNECTED;
            }
            BillingResult finalResult = result;
            uiThreadHandler.post(() -> listener.onAcknowledgeResponse(finalResult));
            return null;
        };
        if (executeAsync(request, 30000L, () -> listener.onAcknowledgeResponse(BillingResults.SERVICE_TIMEOUT), uiThreadHandler) == null) {
            uiThreadHandler.post(() -> listener.onAcknowledgeResponse(getUnscheduledResult()));
        }
    }
}
