package com.fenvatix.blackhole3d;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import billing.BillingService;

/**
 * Opened by the Buy-premium row: runs the purchase through the store's billing service and, only
 * when it answers paid, stores the premium flag that the wallpaper engine reads.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new BillingService().purchase(this, "premium", new BillingService.PurchaseListener() {
            @Override
            public void onPurchaseFinished(String productId, boolean paid) {
                if (paid) {
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean("premium", true).apply();
                    Toast.makeText(MainActivity.this, "Premium unlocked", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MainActivity.this, "Purchase not completed, premium stays locked", Toast.LENGTH_LONG).show();
                }
                finish();
            }
        });
    }
}
