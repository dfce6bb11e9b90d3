package com.server.auditor.ssh.client.billing;

/**
 * A plan's price: currency code, amount, and the store's price text.
 */
public final class PlanPrice {
    private final String currencyCode;
    private final float amount;
    private final String price;

    public PlanPrice(String currencyCode, float amount, String price) {
        this.currencyCode = currencyCode;
        this.amount = amount;
        this.price = price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public float getAmount() {
        return amount;
    }
}
