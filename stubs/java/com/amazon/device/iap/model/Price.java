// Stand-in for the Amazon in-app purchasing price of a product.
package com.amazon.device.iap.model;

import java.math.BigDecimal;
import java.util.Currency;

public class Price {

    private final BigDecimal value;
    private final Currency currency;

    public Price(BigDecimal value, Currency currency) {
        this.value = value;
        this.currency = currency;
    }

    public BigDecimal getValue() {
        return value;
    }

    public Currency getCurrency() {
        return currency;
    }
}
