// Stand-in for the app store's billing service, which can't be had here: it answers every
// purchase unpaid. Only a test sets it to paid, through the answerPaid field.
package billing;

import android.app.Activity;

public class BillingService {

    public interface PurchaseListener {
        void onPurchaseFinished(String productId, boolean paid);
    }

    private static boolean answerPaid = false;

    public void purchase(Activity activity, String productId, PurchaseListener listener) {
        listener.onPurchaseFinished(productId, answerPaid);
    }
}
