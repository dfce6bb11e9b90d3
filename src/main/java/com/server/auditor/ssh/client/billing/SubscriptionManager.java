/*
 * Connects an activity to a BillingService built by BillingFactory and turns plan choices into
 * billing actions. purchase and restorePurchase first need canPurchase to be true; otherwise they
 * open the web subscription page. A token and SKU held by the service go through
 * restoreSubscription to handlePurchaseToken, which updates the subscription through the sync
 * service for an authorized user and otherwise stores both values and opens registration. A new
 * purchase first runs an async connection check whose callback launches the monthly or yearly
 * billing flow. addUpdateListener must be paired with removeUpdateListener, and destroy releases
 * the billing service.
 */
package com.server.auditor.ssh.client.billing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.synchronization.SubscriptionNotRestoredEvent;
import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent;
import com.server.auditor.ssh.client.utils.ConnectionCheckKt;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.PurchaseAnalytics;

import org.greenrobot.eventbus.Subscribe;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class SubscriptionManager {

    /**
     * Used for toasts, string lookups, starting intents and, when it is a FragmentActivity, the
     * PurchaseViewModel lookup.
     */
    private Activity activity;
    private BillingService billingHelper;

    /**
     * Registered on the event bus by addUpdateListener so that it receives
     * SubscriptionRestoredEvent.
     */
    public interface SubscriptionUpdateListener {
        @Subscribe
        void onSubscriptionUpdated(SubscriptionRestoredEvent event);
    }

    public SubscriptionManager(Activity activity) {
        billingHelper = BillingFactory.create(activity);
        this.activity = activity;
    }

    private void handlePurchaseToken(String token, String selectedSku) {
        if (TermiusStorage.getInstance().isUserAuthorized()) {
            App.getInstance().getSyncServiceHelper().updateSubscription(activity, token, selectedSku);
        } else {
            // Only a FragmentActivity can supply the PurchaseViewModel, so for any other activity
            // the purchase state is not set.
            if (activity instanceof FragmentActivity) {
                ViewModelProviders.of((FragmentActivity) activity)
                        .get(PurchaseViewModel.class)
                        .getPurchaseState()
                        .setValue(true);
            }
            TermiusStorage.getInstance().getPreferences()
                    .edit()
                    .putString("sa_pro_purchase_tooken", token)
                    .putString("sa_pro_subscription_sku", selectedSku)
                    .apply();
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setAction("sa_action_registration");
            activity.startActivity(intent);
        }
    }

    /**
     * Only "yearly" and "monthly" start a purchase; any other string does nothing.
     */
    private void purchaseSku(String sku) {
        switch (sku) {
            case "yearly": {
                purchaseYearly();
                break;
            }
            case "monthly": {
                purchaseMonthly();
                break;
            }
        }
    }

    private void purchaseMonthly() {
        ConnectionCheckKt.checkConnectionAsync(activity, new MonthlyPurchaseCallback(this));
    }

    private void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    private void purchaseYearly() {
        ConnectionCheckKt.checkConnectionAsync(activity, new YearlyPurchaseCallback(this));
    }

    /**
     * There are three outcomes. With the service ready and both a token and a SKU, they are handed
     * on; with the service ready and no token, a yearly purchase starts; in any other case, such
     * as a token without a SKU, nothing happens.
     */
    private void restoreSubscription() {
        if (billingHelper.isReady()
                && !TextUtils.isEmpty(billingHelper.getToken())
                && !TextUtils.isEmpty(billingHelper.getSelectedSku())) {
            handlePurchaseToken(billingHelper.getToken(), billingHelper.getSelectedSku());
        } else if (billingHelper.isReady() && TextUtils.isEmpty(billingHelper.getToken())) {
            purchaseSku("yearly");
        }
    }

    /**
     * Both the supported and the subscribed checks must pass; purchase and restorePurchase fall
     * back to the web page otherwise.
     */
    private boolean canPurchase() {
        return billingHelper.isSupported() && billingHelper.isSubscribed();
    }

    /** True once the store holds a purchase of this account: a ready store with a token. */
    public boolean hasPurchasedSubscription() {
        return billingHelper.isReady() && !TextUtils.isEmpty(billingHelper.getToken());
    }

    public PlanPrice getSkuDetails(String sku) {
        return billingHelper.getPriceInfo(sku);
    }

    /**
     * Called by MonthlyPurchaseCallback once the async connection check finishes.
     */
    public kotlin.Unit onMonthlyPurchaseChecked(Boolean isConnected) {
        if (isConnected) {
            billingHelper.launchBillingFlow("monthly");
        } else {
            showToast(activity.getString(R.string.toast_internet_available));
        }
        return null;
    }

    /**
     * Returns the SKU that the billing service holds as selected.
     */
    public String getUsername() {
        return billingHelper.getSelectedSku();
    }

    /**
     * Every non-digit character is stripped, so both prices must show the same number of decimals.
     * For example, "$9.99" and "$99.99" become 999 and 9999, and 100 - 9999/(999*12)*100 ≈ 16.59
     * is truncated to "SAVE 16%". If either price has no digits, the result is "SAVE %".
     */
    public String getSavingsLabel(String monthlyPrice, String yearlyPrice) {
        monthlyPrice = monthlyPrice.replaceAll("\\D+","");
        yearlyPrice = yearlyPrice.replaceAll("\\D+","");

        if (!TextUtils.isEmpty(monthlyPrice) && !TextUtils.isEmpty(yearlyPrice)) {
            Double monthlyPriceDouble = Double.valueOf(monthlyPrice);
            Double yearlyPriceDouble = Double.valueOf(yearlyPrice);
            Double savePercents = 100 - (yearlyPriceDouble / (monthlyPriceDouble * 12)) * 100;
            int savePercentsInt = savePercents.intValue();

            return "SAVE " + savePercentsInt + "%";
        } else {
            return "SAVE %";
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        billingHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void addUpdateListener(SubscriptionUpdateListener listener) {
        EventBus.getInstance().register(listener);
        EventBus.getInstance().register(this);
    }

    public void attachBillingCallback(BillingListener listener) {
        billingHelper.setListener(listener);
    }

    public kotlin.Unit onYearlyPurchaseChecked(Boolean isConnected) {
        if (isConnected) {
            billingHelper.launchBillingFlow("yearly");
        } else {
            showToast(activity.getString(R.string.toast_internet_available));
        }
        return null;
    }

    public String getPurchaseToken() {
        return billingHelper.getToken();
    }

    public String getSkuPrice(String sku) {
        return billingHelper.getPrice(sku);
    }

    public void removeUpdateListener(SubscriptionUpdateListener listener) {
        EventBus.getInstance().unregister(listener);
        EventBus.getInstance().unregister(this);
    }

    /**
     * On API 24 and later the symbol comes from the default FORMAT locale, since Locale.Category
     * needs API 24. For example, EUR at 4.99 with an en_US locale gives "€" plus "4.99", so
     * "€4.99".
     */
    public String formatPrice(String sku) {
        PlanPrice planPrice = getSkuDetails(sku);
        Currency currency = Currency.getInstance(planPrice.getCurrencyCode());
        String sym;
        sym = currency.getSymbol((Build.VERSION.SDK_INT >= 24) ? Locale.getDefault(Locale.Category.FORMAT) : Locale.getDefault());

        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(currency);
        // The symbol is prepended separately, so strip it from the formatted number
        DecimalFormatSymbols symbols = ((DecimalFormat) format).getDecimalFormatSymbols();
        symbols.setCurrencySymbol("");
        ((DecimalFormat) format).setDecimalFormatSymbols(symbols);
        String formattedPriceNumber = format.format(planPrice.getAmount()).trim();
        return sym + formattedPriceNumber;
    }

    /**
     * Also returns false when no billing service was created, instead of calling it.
     */
    public boolean isBillingReady() {
        return billingHelper != null && billingHelper.isReady();
    }

    public void destroy() {
        billingHelper.onDestroy();
    }

    /**
     * The plan choice is tracked before any check, but only for "monthly" and "yearly". If the
     * service already holds a token and a SKU, the choice is ignored and the existing purchase is
     * restored.
     */
    public void purchase(String sku) {
        switch (sku) {
            case "monthly":
                AnalyticsTracker.getInstance().trackPlanSelected(PurchaseAnalytics.Plan.MONTHLY);
                break;
            case "yearly":
                AnalyticsTracker.getInstance().trackPlanSelected(PurchaseAnalytics.Plan.YEARLY);
                break;
        }
        if (canPurchase()) {
            if (!TextUtils.isEmpty(billingHelper.getToken()) && !TextUtils.isEmpty(billingHelper.getSelectedSku())) {
                restoreSubscription();
            } else {
                purchaseSku(sku);
            }
        } else {
            Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
            openUrlIntent.setData(Uri.parse("https://www.vendor.example/subscription"));
            activity.startActivity(openUrlIntent);
        }
    }

    /** Opens the web subscription page, where a bought plan is managed. */
    public void manageSubscription() {
        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
        openUrlIntent.setData(Uri.parse("https://www.vendor.example/subscription"));
        activity.startActivity(openUrlIntent);
    }

    /**
     * When purchasing is possible but no token or SKU is held, nothing happens.
     */
    public void restorePurchase() {
        if (canPurchase()) {
            if (!TextUtils.isEmpty(billingHelper.getToken()) && !TextUtils.isEmpty(billingHelper.getSelectedSku())) {
                restoreSubscription();
            }
        } else {
            Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
            openUrlIntent.setData(Uri.parse("https://www.vendor.example/subscription"));
            activity.startActivity(openUrlIntent);
        }
    }

    @Subscribe
    public void onAmazonTokenUpdate(AmazonTokenUpdateEvent event) {
        event.process();
        throw null;
    }

    /**
     * Shows a long toast when restoring the subscription failed.
     */
    @Subscribe
    public void onSubscriptionNotUpdated(SubscriptionNotRestoredEvent event) {
        Toast.makeText(activity, R.string.error_restore_subscription, Toast.LENGTH_LONG).show();
    }
}
