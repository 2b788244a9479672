// Stand-in for Google Play's in-app billing service (what binds to
// "com.android.vending.billing.InAppBillingService.BIND"). It answers unpaid: prices from its own
// small table, nothing owned, and every purchase ends cancelled (PurchaseStandInActivity).
// It has no paid mode; a test may subclass StandInBilling and this service to make one.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BillingStandInService extends Service {

    public static final String TAG = BillingStandInService.class.getSimpleName();

    public static final String DEFAULT_PRICE = "$0.99";
    public static final Map<String, String> PRICES = new HashMap<String, String>();

    static {
        PRICES.put("com.brarilin.letsbehonest.deck.see_the_votes", "$0.49");
        PRICES.put("com.brarilin.letsbehonest.deck.write_your_own", "$1.99");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return new StandInBilling(this);
    }

    /**
     * The billing answers. Methods are public and overridable so that a test can answer paid.
     */
    public static class StandInBilling extends IInAppBillingService.Stub {

        protected final Context mContext;

        public StandInBilling(Context context) {
            mContext = context;
        }

        /**
         * Each detail here holds only productId and price, whereas Google Play's SKU details also
         * carry type, title and description; apiVersion and type are ignored here.
         */
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                try {
                    JSONObject detail = new JSONObject();
                    detail.put("productId", sku);
                    detail.put("price", PRICES.containsKey(sku) ? PRICES.get(sku) : DEFAULT_PRICE);
                    details.add(detail.toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            Intent intent = new Intent(mContext, PurchaseStandInActivity.class);
            intent.putExtra(PurchaseStandInActivity.EXTRA_SKU, sku);
            intent.putExtra(PurchaseStandInActivity.EXTRA_DEVELOPER_PAYLOAD, developerPayload);
            PendingIntent buyIntent = PendingIntent.getActivity(mContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            result.putParcelable("BUY_INTENT", buyIntent);
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // Always reports nothing owned, unlike Google Play, which lists the items the user has
            // bought.
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return result;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Reports success for any token, whereas Google Play refuses to consume an item the
            // user does not own.
            return 0;
        }
    }
}
