package com.server.auditor.ssh.client.utils.analytics;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.utils.PurchaseAnalytics;

import timber.log.Timber;

/**
 * The app's analytics events. A stand-in: nothing is sent to an analytics service, each event
 * only goes to the debug log.
 */
public final class AnalyticsTracker {
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    /** A login to the account succeeded, from source. */
    public void trackLogin(PurchaseAnalytics.PlanSourceTracking source, String email) {
        Timber.d("Login from %s", source);
    }

    /** A trial account was registered for the feature type named by getTrialType. */
    public void trackTrialRegistration(String email, String trialType) {
        Timber.d("Trial registration: %s", trialType);
    }

    /** The analytics name of the feature (future type) a trial was started for. */
    public String getTrialType(int futureType) {
        return "feature_" + futureType;
    }

    /** The analytics user id; null, as no analytics service is in the build. */
    public Long getUserId() {
        return null;
    }

    /** The analytics session id; null, as no analytics service is in the build. */
    public String getSessionId() {
        return null;
    }

    /** Sends queued events; there are none to send. */
    public void flush() {
    }

    /** A plan was picked for purchase. */
    public void trackPlanSelected(PurchaseAnalytics.Plan plan) {
        Timber.d("Plan selected: %s", plan);
    }

    /** The create-team button of the plan screen was pressed. */
    public void trackCreateTeamClicked() {
        Timber.d("Create team clicked");
    }

    /** The plan pager reached its last page. */
    public void trackLastPlanPageSelected() {
        Timber.d("Last plan page selected");
    }

    /** The plan pager reached its last page, so every plan was seen. */
    public void trackAllPlansViewed() {
        Timber.d("All plans viewed");
    }

    /** The plan screen opened team creation. */
    public void trackTeamCreationOpened() {
        Timber.d("Team creation opened");
    }

    /** On team creation, whether the account's own email was chosen as the manager's. */
    public void trackAccountEmailChoice(AnalyticsTypes.YesNo choice) {
        Timber.d("Account email chosen: %s", choice);
    }

    /** A store purchase failed. */
    public void trackBillingError(PlanSourceTracking.BillingErrorType error) {
        Timber.d("Billing error: %s", error);
    }

    /** A host was used for a feature (e.g. a snippet run). */
    public void trackHost(Host host, String feature) {
        Timber.d("Host used for %s", feature);
    }

    /** A synced row's fields could not be encrypted or decrypted. */
    public void trackCryptoError(PlanSourceTracking.CryptoOperationType operation, PlanSourceTracking.EntityType entity, int id) {
        Timber.d("Crypto error: %s of %s %d", operation, entity, id);
    }
}
