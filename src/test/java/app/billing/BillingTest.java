/*
 * Drives MainActivity's billing under Robolectric against an in-process fake of the store's
 * billing service. Each test fills Store with prices or owned purchases, and may call installStore
 * so that binding to the store reaches that fake. It then launches the activity and waits in
 * settle for background requests and the callbacks they post. Finally it checks the ad layout, the
 * remove-ads preference and which purchase tokens the fake saw acknowledged. Assertions come only
 * after settle has given that work time to finish.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.fenvoto.apps.rlbubble.R;
import com.fenvoto.apps.rlbubble.activities.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import billing.BillingServiceConnection;
import billing.BillingStore;
import playbilling.BillingResults;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /** The test's own store: products with prices, owned purchases, acknowledged tokens. */
    static class Store extends Binder implements BillingStore {
        /**
         * Maps product id to its price string. Ids without an entry are left out of the details
         * answer, so their price text is never filled.
         */
        final Map<String, String> prices = new HashMap<>();
        /**
         * Purchase JSON strings the fake returns as owned, usually built with purchase(state).
         */
        final ArrayList<String> owned = new ArrayList<>();
        /**
         * Tokens in the order acknowledgePurchase received them, for example ["t0"] once a bought
         * purchase is handled.
         */
        final List<String> acknowledged = new ArrayList<>();
        /**
         * Response code put on every buy-intent answer. It stays 0 unless a test sets it, as the
         * last test does with 7.
         */
        int buyCode;

        Store() {
            // Registers this object as the local implementation for DESCRIPTOR, so
            // queryLocalInterface on the bound binder returns this same object and calls run
            // in-process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Every answer carries RESPONSE_CODE, and the other methods add their payload to this
         * bundle.
         */
        static Bundle answer(int code) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", code);
            return bundle;
        }

        @Override public IBinder asBinder() { return this; }

        @Override public Bundle isBillingSupported(int version, String pkg, String type) { return answer(0); }

        @Override public Bundle getSkuDetails(String pkg, String type, ArrayList<String> skus) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skus) {
                if (prices.containsKey(sku)) {
                    // Builds one in-app detail JSON for each priced id; "remove_ads" with "1 EUR"
                    // becomes productId remove_ads, type inapp, price 1 EUR.
                    details.add("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"" + prices.get(sku) + "\"}");
                }
            }
            Bundle bundle = answer(0);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override public Bundle getPurchases(String pkg, String type) {
            Bundle bundle = answer(0);
            // The owned list goes into the answer, so purchases added before launch are the ones
            // the client finds.
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
            return bundle;
        }

        @Override public Bundle getBuyIntent(String pkg, String sku, String type) {
            // The older buy call forwards with version 3 and no extras, so both entry points
            // answer alike.
            return getBuyIntentExtraParams(3, pkg, sku, type, null);
        }

        @Override public Bundle getBuyIntentExtraParams(int version, String pkg, String sku, String type, Bundle extras) {
            Bundle bundle = answer(buyCode);
            Context context = RuntimeEnvironment.getApplication();
            // The answer carries buyCode plus a PendingIntent for the action "buy". The
            // purchase-flow test never runs it and instead feeds the proxy activity a result by
            // hand.
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override public Bundle acknowledgePurchase(String pkg, String token) {
            // The token is recorded before success is answered, so tests can check which token was
            // acknowledged.
            acknowledged.add(token);
            return answer(0);
        }
    }

    /**
     * Builds an unacknowledged remove_ads_3 purchase whose token is "t" plus the state, so
     * purchase(0) gives "t0". The tests treat state 0 as bought and 4 as pending.
     */
    static String purchase(int state) {
        return "{\"productId\":\"remove_ads_3\",\"purchaseToken\":\"t" + state + "\",\"purchaseState\":" + state + ",\"acknowledged\":false}";
    }

    Context context;
    SharedPreferences prefs;
    Store store = new Store();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("RLBPreferences", Context.MODE_PRIVATE);
        // Marks first use as done. Without this mark MainActivity opens the welcome screen on
        // launch, as MainActivityTest shows.
        prefs.edit().putInt(context.getString(R.string.first_use_preference), 1).commit();
    }

    /**
     * Until this is called no service matches the bind intent and the client cannot connect, which
     * the first test relies on.
     */
    void installStore() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        // Lets the package manager resolve the store's bind intent to this service entry.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(bind, info);
        // Makes bindService for that component deliver the fake store as the binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), store);
    }

    /** Lets the background billing requests finish and runs what they post. */
    static void settle() throws InterruptedException {
        // Sixty rounds of 25 ms give the billing threads about 1.5 s of real time. Each idle runs
        // whatever they have posted to the main thread so far, and a single idle could run before
        // anything was posted.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    MainActivity launch() throws InterruptedException {
        // setup takes the activity through create, start, resume and visible, which is when
        // billing starts connecting.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    int removeAds() {
        // Defaults to 0, so an unwritten preference reads the same as ads not removed.
        return prefs.getInt(context.getString(R.string.remove_ads_preference), 0);
    }

    @Test
    public void withoutStoreBillingIsUnavailableAndStoredStateStands() throws Exception {
        MainActivity activity = launch();
        // No store is installed, so the client never becomes ready, ads stay visible and the
        // stored value is untouched.
        assertFalse(((BillingClientImpl) activity.billingClient).isReady());
        assertEquals(View.VISIBLE, activity.adViewLayout.getVisibility());
        assertEquals(0, removeAds());

        // With the stored flag set, a fresh launch hides ads even though the store is still
        // unreachable.
        prefs.edit().putInt(context.getString(R.string.remove_ads_preference), 1).commit();
        assertEquals(View.GONE, launch().adViewLayout.getVisibility());
    }

    @Test
    public void boughtPurchaseHidesAdsAndIsAcknowledged() throws Exception {
        store.owned.add(purchase(0));
        installStore();
        MainActivity activity = launch();
        assertEquals(View.GONE, activity.adViewLayout.getVisibility());
        assertEquals(1, removeAds());
        // The owned bought purchase is acknowledged once, by its token.
        assertEquals(Arrays.asList("t0"), store.acknowledged);
    }

    @Test
    public void pendingPurchaseKeepsAds() throws Exception {
        store.owned.add(purchase(4));
        installStore();
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.adViewLayout.getVisibility());
        // A pending purchase neither removes ads nor gets acknowledged.
        assertEquals(0, removeAds());
        assertEquals(0, store.acknowledged.size());
    }

    @Test
    public void pricesShowAndFailedQueryChangesNothing() throws Exception {
        store.prices.put("remove_ads", "1 EUR");
        store.prices.put("remove_ads_2", "2 EUR");
        installStore();
        MainActivity activity = launch();
        assertEquals("1 EUR", activity.firstIapText.getText().toString());
        assertEquals("2 EUR", activity.secondIapText.getText().toString());
        // The description is the iap_desc format filled with the first product's price.
        assertEquals(String.format(activity.getString(R.string.iap_desc), "1 EUR"), activity.donateDescText.getText().toString());

        // remove_ads_3 has no price in the fake, so this text is whatever the view showed before
        // any price arrived.
        String third = activity.thirdIapText.getText().toString();
        // A failed query result must leave the texts as they were, including the description, even
        // though it carries details.
        new SkuDetailsHandler(activity, activity.thirdIapText, true).updateSkuPrices(BillingResults.SERVICE_TIMEOUT,
                Arrays.asList(new SkuDetails("{\"productId\":\"remove_ads_3\",\"price\":\"3 EUR\"}")));
        assertEquals(third, activity.thirdIapText.getText().toString());
        assertEquals(String.format(activity.getString(R.string.iap_desc), "1 EUR"), activity.donateDescText.getText().toString());
    }

    @Test
    public void purchaseFlowAcknowledgesAndHidesAds() throws Exception {
        store.prices.put("remove_ads", "1 EUR");
        installStore();
        MainActivity activity = launch();
        activity.firstIapText.performClick();
        // Clicking a product launches the billing library's proxy activity rather than the store
        // directly.
        Intent proxyIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProxyBillingActivity.class.getName(), proxyIntent.getComponent().getClassName());

        ProxyBillingActivity proxy = Robolectric.buildActivity(ProxyBillingActivity.class, proxyIntent).setup().get();
        Intent storeResult = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase(0));
        // Replays the store's answer for the proxy's own request code, with a bought purchase, as
        // the store screen would return it.
        shadowOf(proxy).callOnActivityResult(shadowOf(proxy).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, storeResult);
        settle();
        assertEquals(Arrays.asList("t0"), store.acknowledged);
        assertEquals(View.GONE, activity.adViewLayout.getVisibility());
        assertEquals(1, removeAds());
    }

    @Test
    public void purchaseClickReportsDisconnectedClientAndStoreError() throws Exception {
        store.prices.put("remove_ads", "1 EUR");
        installStore();
        MainActivity activity = launch();
        List<Integer> codes = new ArrayList<>();
        // A fresh client that was never connected. Its listener records each response code it is
        // handed.
        BillingClientImpl client = new BillingClientImpl(null, true, activity, (result, purchases) -> codes.add(result.responseCode));
        activity.billingClient = client;
        activity.firstIapText.performClick();
        settle();

        // Connects the client to the fake store by hand, without going through a bind.
        new BillingServiceConnection(client, result -> { }).onServiceConnected(null, store);
        store.buyCode = 7;
        activity.firstIapText.performClick();
        settle();
        // The click on the unconnected client reports -1. After connecting, the buy answer's code
        // 7 is passed through unchanged, and nothing is acknowledged.
        assertEquals(Arrays.asList(-1, 7), codes);
        assertEquals(0, store.acknowledged.size());
    }
}
