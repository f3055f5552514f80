// Stand-in for the Adjust SDK's AdjustAdRevenue: ad revenue from a source and network.
package com.adjust.sdk;

/**
 * Unlike the Adjust SDK's class, this one keeps no impression count, unit, placement, or callback
 * and partner parameters.
 */
public class AdjustAdRevenue {
    private final String source;
    private Double revenue;
    private String currency;
    private String adRevenueNetwork;

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    public void setRevenue(Double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setAdRevenueNetwork(String adRevenueNetwork) {
        this.adRevenueNetwork = adRevenueNetwork;
    }

    public String getSource() {
        return source;
    }

    public Double getRevenue() {
        return revenue;
    }

    public String getCurrency() {
        return currency;
    }

    public String getAdRevenueNetwork() {
        return adRevenueNetwork;
    }

    @Override
    public String toString() {
        return "ad revenue " + source + " " + revenue + " " + currency + " network " + adRevenueNetwork;
    }
}
