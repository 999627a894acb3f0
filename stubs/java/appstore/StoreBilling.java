// Stand-in for the app store's billing service, which is not rebuilt: it connects to nothing, a purchase
// always answers unpaid, and an item counts as bought only when a test's own call set it.
package appstore;

import java.util.HashSet;
import java.util.Set;

public class StoreBilling {
    private static final Set<String> boughtInTest = new HashSet<>();
    /** Connects to the store: there is none here. */
    public void initialize() {
    }

    /** Returns whether the item was paid for: never, here. */
    public boolean purchase(String item, String payload) {
        return false;
    }

    public boolean isPurchased(String item) {
        return boughtInTest.contains(item);
    }

    /** For tests only. */
    public static void setPurchasedInTest(String item, boolean bought) {
        if (bought) {
            boughtInTest.add(item);
        } else {
            boughtInTest.remove(item);
        }
    }
}
