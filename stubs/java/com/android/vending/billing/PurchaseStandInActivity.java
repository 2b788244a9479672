// Stand-in for Google Play's purchase screen, which BillingStandInService's BUY_INTENT starts.
// The stand-in never takes payment: it finishes at once as a purchase the user cancelled
// (RESPONSE_CODE 1, no INAPP_PURCHASE_DATA).
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseStandInActivity extends Activity {

    public static final String EXTRA_SKU = "sku";
    public static final String EXTRA_DEVELOPER_PAYLOAD = "developerPayload";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("RESPONSE_CODE", 1);
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
