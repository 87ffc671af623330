/*
 * Stand-in for the billing helper's purchase (see IabHelper): the product that was bought.
 */
package ru.telnemex.followers.util;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku;
    }
}
