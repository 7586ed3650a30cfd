// Stand-in for the app store's billing service, which can't be had here: it takes a purchase and
// answers unpaid. Only a test's own call to answerPaidForTest makes it answer paid.
package billing;

import android.app.Activity;

public class BillingService {

    public interface PurchaseListener {
        void onPurchaseFinished(String productId, boolean paid);
    }

    private static boolean answerPaid = false;

    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public void purchase(Activity activity, String productId, PurchaseListener listener) {
        listener.onPurchaseFinished(productId, answerPaid);
    }
}
