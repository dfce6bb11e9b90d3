/*
 * Connects to Google Play Billing for two subscription SKUs, caches their product details and the
 * user's purchases, and turns purchase results into a saved token, a server sync call and UI
 * events. The constructor registers this object as the purchase listener and starts an
 * asynchronous connection, handing this object to a BillingConnectionListener.
 * onSkuDetailsResponse fills skuDetailsMap, which getPrice, getPriceInfo and launchBillingFlow
 * read. launchBillingFlow sets currentSku before the flow opens, so onPurchasesUpdated and
 * handlePurchases can save that SKU next to the token. queryPurchases, getSelectedSku and getToken
 * each reload the shared purchases list synchronously before reading it.
 */
package com.server.auditor.ssh.client.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.navigation.updater.ThanksForSubscribing;
import com.server.auditor.ssh.client.synchronization.SubscriptionNotRestoredEvent;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.PlanSourceTracking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleBillingManager implements PurchasesUpdatedListener, BillingService {

    /**
     * Used as the billing context, the host for the purchase flow and view model, and the starting
     * point for the thanks and login screens.
     */
    private Activity activity;
    private BillingListener listener;

    BillingClient billingClient;
    private Long startTime = System.currentTimeMillis();

    /**
     * Keyed by SKU id and replaced as a whole on each OK details response. Until the first
     * response arrives it is empty, so every lookup returns null and callers fall back to
     * defaults.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Replaced on every query, so its contents reflect only the most recent queryPurchases,
     * getSelectedSku or getToken call.
     */
    private List<Purchase> purchases = new ArrayList<>();
    /**
     * Starts as the annual SKU and changes only in launchBillingFlow. Its value is saved next to
     * every stored purchase token.
     */
    private String currentSku = "annual_v5_99.00";

    @SuppressWarnings("WeakerAccess")
    GoogleBillingManager(Activity a) {
        activity = a;

        BillingClient.Builder builder = BillingClient.newBuilder(activity);

        // Main parameter, we need to register our purchase updates listener
        builder.setListener(this);
        // The Billing Library requires pending purchases to be enabled before build() will create
        // the client.
        builder.enablePendingPurchases();

        billingClient = builder.build();
        // The connection completes asynchronously, and isReady() stays false until then;
        // launchBillingFlow and isSubscribed return early while it is false.
        billingClient.startConnection(new BillingConnectionListener(this));
    }

    /**
     * Requests details for both subscription SKUs with type "subs"; the results arrive later on
     * the listener and are not returned here.
     */
    @SuppressWarnings("WeakerAccess")
    final void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add("monthly_v5_9.99");
        skuList.add("annual_v5_99.00");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType("subs");
        billingClient.querySkuDetailsAsync(params.build(), new PurchaseUpdateListener(this));
    }

    /**
     * Gson target for the "price" key of a SKU's original JSON; every other key is ignored.
     */
    private class PriceResponse {
        @SerializedName("price")
        private String price;

        public String getPrice() {
            return price;
        }
    }

    /**
     * Reloads the client's cached subscription purchases; a null list leaves purchases empty after
     * the clear.
     */
    @SuppressWarnings("WeakerAccess")
    final void queryPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases("subs");
        purchases.clear();
        if (result.getPurchasesList() != null) {
            purchases = new ArrayList<>(result.getPurchasesList());
        }
    }

    /**
     * Maps "monthly" or "yearly" to its SKU and returns that SKU's price string. For example,
     * "weekly" matches no case, skuDetails stays null and the result is "". If the JSON has no
     * "price" key, the parsed object is non-null but its price is null, and that null is returned.
     */
    @Override
    public String getPrice(String _selectedPlan) {
        SkuDetails skuDetails = null;
        switch (_selectedPlan) {
            case "monthly":
                skuDetails = skuDetailsMap.get("monthly_v5_9.99");
                break;
            case "yearly":
                skuDetails = skuDetailsMap.get("annual_v5_99.00");
                break;
        }
        PriceResponse priceResponse = null;

        if (skuDetails != null) {
            priceResponse = new Gson().fromJson(skuDetails.getOriginalJson(), PriceResponse.class);
        }

        return priceResponse != null ? priceResponse.getPrice() : "";
    }

    /**
     * Only OK with a non-null list reaches handlePurchases, and only ITEM_ALREADY_OWNED triggers a
     * recovery path. The other listed codes are just tracked as analytics error types, and
     * unlisted codes are ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult _billingResult, List<Purchase> _listPurchases) {
        switch (_billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                if (_listPurchases != null) {
                    handlePurchases(_listPurchases);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                AnalyticsTracker.getInstance().trackBillingError(PlanSourceTracking.BillingErrorType.USER_CANCELED);
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                AnalyticsTracker.getInstance().trackBillingError(PlanSourceTracking.BillingErrorType.ITEM_ISSUE);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                AnalyticsTracker.getInstance().trackBillingError(PlanSourceTracking.BillingErrorType.ITEM_ISSUE);
                // The purchase is already on the account, so its existing token is fetched. If one
                // exists, the listener is notified, the token and currentSku are saved, and the
                // user is sent to registration. An empty token leaves only the analytics event.
                String token = getToken();
                if (!TextUtils.isEmpty(token)) {
                    if (listener != null) {
                        listener.onPurchaseCompleted();
                    }
                    SharedPreferences sharedPreferences = TermiusStorage.getInstance().getPreferences();
                    sharedPreferences.edit().putString("sa_pro_purchase_tooken", token).apply();
                    // currentSku is the SKU from the last launchBillingFlow call, or the annual
                    // default if none ran.
                    sharedPreferences.edit().putString("sa_pro_subscription_sku", currentSku).apply();
                    launchRegistrationActivity();
                }
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                AnalyticsTracker.getInstance().trackBillingError(PlanSourceTracking.BillingErrorType.ITEM_ISSUE);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                AnalyticsTracker.getInstance().trackBillingError(PlanSourceTracking.BillingErrorType.ERROR);
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                AnalyticsTracker.getInstance().trackBillingError(PlanSourceTracking.BillingErrorType.BILLING_ISSUE);
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                AnalyticsTracker.getInstance().trackBillingError(PlanSourceTracking.BillingErrorType.CONNECTION_ISSUE);
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                AnalyticsTracker.getInstance().trackBillingError(PlanSourceTracking.BillingErrorType.CONNECTION_ISSUE);
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                AnalyticsTracker.getInstance().trackBillingError(PlanSourceTracking.BillingErrorType.CONNECTION_ISSUE);
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                AnalyticsTracker.getInstance().trackBillingError(PlanSourceTracking.BillingErrorType.ITEM_ISSUE);
                break;
            case BillingClient.BillingResponseCode.ERROR:
                AnalyticsTracker.getInstance().trackBillingError(PlanSourceTracking.BillingErrorType.ERROR);
                break;
        }
    }

    /**
     * Gson target for the "purchaseToken" key of a purchase's original JSON.
     */
    private class PurchaseTokenResponse {
        @SerializedName("purchaseToken")
        private String purchaseToken;

        public String getPurchaseToken() {
            return purchaseToken;
        }
    }

    @Override
    public void setListener(BillingListener _listener) {
        listener = _listener;
    }

    /**
     * Runs the whole sequence once per purchase: save the token and SKU, sync if logged in, flag
     * the view model, show the thanks screen and notify the listener. With two purchases every
     * step runs twice, and the second purchase's token overwrites the first in preferences.
     */
    private void handlePurchases(List<Purchase> _listPurchases) {
        for (Purchase purchase : _listPurchases) {
            PurchaseTokenResponse purchaseTokenResponse = new Gson().fromJson(purchase.getOriginalJson(), PurchaseTokenResponse.class);
            TermiusStorage.getInstance().getPreferences().edit()
                    .putString("sa_pro_purchase_tooken", purchaseTokenResponse.getPurchaseToken())
                    .putString("sa_pro_subscription_sku", currentSku)
                    .apply();
            // Only a logged-in user gets a server update here. Otherwise the token stays only in
            // preferences.
            if (TermiusStorage.getInstance().isUserAuthorized()) {
                App.getInstance().getSyncServiceHelper().updateSubscription(activity, purchaseTokenResponse.getPurchaseToken(), currentSku);
            }

            // A PurchaseViewModel can only be reached when the host is a FragmentActivity; other
            // activities skip this step.
            if (activity instanceof FragmentActivity) {
                ViewModelProviders.of((FragmentActivity) activity)
                        .get(PurchaseViewModel.class)
                        .getPurchaseCompleted()
                        .setValue(true);
            }
            ThanksForSubscribing.start(activity);
            if (listener != null) {
                listener.onPurchaseCompleted();
            }
        }
    }

    @Override
    public boolean isReady() {
        return billingClient.isReady();
    }

    /**
     * Re-queries purchases and picks a SKU. With more than one purchase, it returns the annual SKU
     * if any purchase's first SKU matches it. With exactly one purchase, it returns that
     * purchase's first SKU. Otherwise it returns currentSku. For example, monthly plus annual
     * gives annual, monthly alone gives monthly, and none gives currentSku.
     */
    @Override
    public String getSelectedSku() {
        Purchase.PurchasesResult result = billingClient.queryPurchases("subs");
        purchases.clear();
        if (result.getPurchasesList() != null) {
            purchases = new ArrayList<>(result.getPurchasesList());
        }
        if (purchases.size() > 1) {
            for (Purchase purchase : purchases) {
                if (purchase.getSkus().get(0).equals("annual_v5_99.00")) {
                    return purchase.getSkus().get(0);
                }
            }
        } else {
            // The return inside the loop makes this "first purchase's SKU if the list is
            // non-empty".
            for (Purchase purchase : purchases) {
                return purchase.getSkus().get(0);
            }
        }
        return currentSku;
    }

    /**
     * On OK, replaces the whole cache and notifies the listener. Any other code keeps the previous
     * map and sends no notification. The raw list is cast to SkuDetails elements.
     */
    public void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            skuDetailsMap.clear();
            for (SkuDetails skuDetail : (List<SkuDetails>) skuDetailsList) {
                skuDetailsMap.put(skuDetail.getSku(), skuDetail);
            }
            if (listener != null) {
                listener.onSkuDetailsUpdated();
            }
        }
    }

    /**
     * Does nothing if the client is not connected or the plan is neither "yearly" nor "monthly".
     * currentSku is set before the flow launches so that the purchase result later stores the
     * matching SKU.
     */
    @Override
    public void launchBillingFlow(String _selectedPlan) {
        if (!billingClient.isReady()) {
            return;
        }
        BillingFlowParams flowParams;

        switch (_selectedPlan) {
            case "yearly":
                currentSku = "annual_v5_99.00";
                BillingFlowParams.Builder params = BillingFlowParams.newBuilder();
                params.setSkuDetails(skuDetailsMap.get("annual_v5_99.00"));
                flowParams = params.build();
                billingClient.launchBillingFlow(activity, flowParams);
                break;
            case "monthly":
                currentSku = "monthly_v5_9.99";
                params = BillingFlowParams.newBuilder();
                params.setSkuDetails(skuDetailsMap.get("monthly_v5_9.99"));
                flowParams = params.build();
                billingClient.launchBillingFlow(activity, flowParams);
                break;
        }
    }

    @Override
    public PlanPrice getPriceInfo(String _selectedPlan) {
        SkuDetails monthlySkuDetails = null;
        switch (_selectedPlan) {
            case "yearly":
                monthlySkuDetails = skuDetailsMap.get("annual_v5_99.00");
                break;
            case "monthly":
                monthlySkuDetails = skuDetailsMap.get("monthly_v5_9.99");
                break;
        }
        if (monthlySkuDetails != null) {
            return new PlanPrice(monthlySkuDetails.getPriceCurrencyCode(), monthlySkuDetails.getPriceAmountMicros() / 1000000f, monthlySkuDetails.getPrice());
        }
        // Returned when the plan is unknown or details for it have not loaded yet.
        PlanPrice defaultPlanPrice = new PlanPrice("USD", 59.88f, "");
        return defaultPlanPrice;
    }

    /**
     * The result comes from the connection state and the client's "subscriptions" feature check;
     * the purchases list is not consulted.
     */
    @Override
    public boolean isSubscribed() {
        if (!billingClient.isReady()) {
            return false;
        }

        BillingResult result = billingClient.isFeatureSupported("subscriptions");
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    @Override
    public void onDestroy() {
        //Not needed
    }

    /**
     * Posts SubscriptionNotRestoredEvent first, then opens LoginActivity with the registration
     * action.
     */
    protected void launchRegistrationActivity() {
        Intent startActivityIntent = new Intent(activity.getApplicationContext(), LoginActivity.class);
        startActivityIntent.setAction("sa_action_registration");
        EventBus.getInstance().post(new SubscriptionNotRestoredEvent("Error code 7"));
        activity.startActivity(startActivityIntent);
    }

    /**
     * Returns false for every request; purchase results come through onPurchasesUpdated instead.
     */
    @Override
    public boolean onActivityResult(int requestCode, int responseCode, Intent data) {
        return false;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * Re-queries purchases and returns the first purchase's token, or "" when there are none.
     */
    @Override
    public String getToken() {
        Purchase.PurchasesResult result = billingClient.queryPurchases("subs");
        purchases.clear();
        if (result.getPurchasesList() != null) {
            purchases = new ArrayList<>(result.getPurchasesList());
        }
        for (Purchase purchase : purchases) {
            return purchase.getPurchaseToken();
        }
        return "";
    }

}
