// Stand-in for the alternate store's purchase screen: cancelled unless a test set the store paid; an unconsumed item answers 7 (already owned).
package store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class AlternateStoreActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String sku = in.getStringExtra("sku");
        Intent out = new Intent();
        Log.d("AlternateStore", "purchase screen " + sku + " paid " + AlternateStoreService.paid);
        try {
            if (!AlternateStoreService.paid) {
                setResult(RESULT_CANCELED, out.putExtra("RESPONSE_CODE", 1));
            } else if (owns(sku)) {
                setResult(RESULT_OK, out.putExtra("RESPONSE_CODE", 7));
            } else {
                String token = UUID.randomUUID().toString();
                String json = new JSONObject().put("orderId", "CAT." + UUID.randomUUID()).put("productId", sku)
                        .put("purchaseToken", token).put("purchaseTime", System.currentTimeMillis())
                        .put("developerPayload", in.getStringExtra("developerPayload"))
                        .put("obfuscatedAccountId", in.getStringExtra("account")).toString();
                AlternateStoreService.sold.put(token, json);
                AlternateStoreService.owned.put(token, json);
                // The purchase JSON has no packageName or purchaseState, and no
                // INAPP_DATA_SIGNATURE is returned, though In-app Billing v3 supplies all three.
                setResult(RESULT_OK, out.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        finish();
    }

    private static boolean owns(String sku) throws Exception {
        synchronized (AlternateStoreService.owned) {
            for (String json : AlternateStoreService.owned.values()) {
                if (new JSONObject(json).getString("productId").equals(sku)) return true;
            }
        }
        return false;
    }
}
