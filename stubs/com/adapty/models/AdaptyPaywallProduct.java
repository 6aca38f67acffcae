// Stand-in for the Adapty billing SDK (a service, not served here): a one-time product, so it has
// no subscription details.
package com.adapty.models;

import java.math.BigDecimal;

public class AdaptyPaywallProduct {
    final String vendorProductId;
    final Price price;

    public AdaptyPaywallProduct(String vendorProductId, String localizedPrice, BigDecimal amount) {
        this.vendorProductId = vendorProductId;
        this.price = new Price(localizedPrice, amount);
    }

    public String getVendorProductId() {
        return vendorProductId;
    }

    public Price getPrice() {
        return price;
    }

    public SubscriptionDetails getSubscriptionDetails() {
        return null;
    }

    public static class Price {
        final String localizedString;
        final BigDecimal amount;

        Price(String localizedString, BigDecimal amount) {
            this.localizedString = localizedString;
            this.amount = amount;
        }

        public String getLocalizedString() {
            return localizedString;
        }

        public BigDecimal getAmount() {
            return amount;
        }
    }

    public static class SubscriptionDetails {
        /**
         * Gives null in this stub, while the SDK's subscription details carry a period object.
         */
        public Object getSubscriptionPeriod() {
            return null;
        }
    }
}
