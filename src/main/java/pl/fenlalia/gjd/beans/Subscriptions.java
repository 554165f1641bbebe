/*
 * Decodes an integer bitmask into active tiers and picks the highest active tier by walking a
 * fixed ranking order.
 */
package pl.fenlalia.gjd.beans;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

public class Subscriptions implements Serializable {

    /**
     * The ranking order differs from the enum's declaration order; bit positions come from the
     * declaration order.
     */
    public static List<Subscription> allSubscriptions = Arrays.asList(Subscription.FREEMIUM, Subscription.STANDARD, Subscription.PREMIUM, Subscription.BR, Subscription.VIP);

    public BigInteger mask;

    public Subscriptions(int mask) {
        this.mask = BigInteger.valueOf((long) mask);
    }

    /**
     * Mask 5 sets bits 0 and 2. The walk passes VIP and BR and stops at PREMIUM, even though
     * STANDARD is also active.
     */
    public Subscription getHighestSubscription() {
        for (int i = allSubscriptions.size() - 1; i >= 0; i--) {
            Subscription subscription = allSubscriptions.get(i);
            if (isSubscriptionActive(subscription))
                return subscription;
        }

        return Subscription.FREEMIUM;
    }

    public boolean isSubscriptionActive(Subscription subscription) {
        // Any tier other than FREEMIUM reads bit ordinal minus 1, so PREMIUM reads bit 0, BR bit
        // 1, STANDARD bit 2 and VIP bit 3.
        return Subscription.FREEMIUM.equals(subscription) || subscription.ordinal() == 0 || mask.testBit(subscription.ordinal() - 1);
    }

    public enum Subscription {
        FREEMIUM, PREMIUM, BR, STANDARD, VIP;
    }

}
