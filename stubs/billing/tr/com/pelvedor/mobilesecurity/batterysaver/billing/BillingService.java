package tr.com.pelvedor.mobilesecurity.batterysaver.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * STAND-IN for the app store's billing service, which can't be reached here (README, "Stand-ins").
 * It takes no payment, so the user never owns an item: every purchase answers unpaid with a
 * failed IabResult. Only test code puts an owned item in it.
 */
public final class BillingService {
    /** The store's answer when the purchase was not paid. */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /** The items the user owns; a payment would add one, and this stand-in takes none. */
    private static final Set<String> OWNED = new HashSet<>();

    private BillingService() {
    }

    /** Returns when sku is owned, else throws the store's unpaid answer. */
    public static void purchase(String sku) throws IabException {
        if (!OWNED.contains(sku)) {
            throw new IabException(BILLING_RESPONSE_RESULT_USER_CANCELED,
                    "The purchase was not paid: the store's billing service is not available");
        }
    }
}
