// Stand-in for the alternate store's billing service that IabHelper binds to: SKU details from the catalogue, buy intents, owned and sold purchases, consumption. Unpaid unless a test sets paid.
package store;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlternateStoreService extends Service {
    private static final String TAG = "AlternateStore";
    public static final String PACKAGE = "com.catappult.store";
    /** Only test code sets this; until then the purchase screen ends cancelled. */
    public static volatile boolean paid;
    /** Every purchase the store sold, its JSON by token. */
    public static final Map<String, String> sold = new ConcurrentHashMap<>();
    /** Owned purchases' JSON by token, until consumed. */
    public static final Map<String, String> owned = Collections.synchronizedMap(new LinkedHashMap<>());

    static boolean sells(String sku, String type) {
        return Catalogue.onSale(sku) && Catalogue.products.get(sku).get("type").getAsString().equals(type);
    }

    static String typeOf(String json) {
        try {
            return Catalogue.products.get(new org.json.JSONObject(json).getString("productId")).get("type").getAsString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // The call is read as a bare Bundle, with no interface token or API version check,
                // unlike an AIDL In-app Billing v3 service.
                Bundle in = data.readBundle(getClass().getClassLoader());
                String type = in.getString("type");
                Bundle out = new Bundle();
                Log.d(TAG, "call " + code + " " + in);
                if (code == 1) {
                    // No RESPONSE_CODE goes into this answer, though In-app Billing v3
                    // getSkuDetails returns one beside DETAILS_LIST.
                    ArrayList<String> details = new ArrayList<>();
                    for (String sku : in.getStringArrayList("ITEM_ID_LIST")) {
                        if (!sells(sku, type)) continue;
                        JsonObject e = Catalogue.products.get(sku);
                        JsonObject d = new JsonObject();
                        d.add("productId", e.get("productId"));
                        d.add("type", e.get("type"));
                        d.add("title", e.get("title"));
                        d.add("description", e.get("description"));
                        d.add("price", e.get("price"));
                        d.add("price_currency_code", e.get("currency"));
                        d.addProperty("price_amount_micros", e.get("micros").getAsString());
                        details.add(d.toString());
                    }
                    out.putStringArrayList("DETAILS_LIST", details);
                } else if (code == 2) {
                    boolean ok = sells(in.getString("sku"), type);
                    out.putInt("RESPONSE_CODE", ok ? 0 : 4);
                    if (ok) {
                        Intent buy = new Intent().setComponent(new ComponentName(PACKAGE, AlternateStoreActivity.class.getName()));
                        buy.putExtras(in);
                        out.putParcelable("BUY_INTENT", buy);
                    }
                } else if (code == 3) {
                    // Only INAPP_PURCHASE_DATA_LIST is answered, though In-app Billing v3
                    // getPurchases also returns RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST,
                    // INAPP_DATA_SIGNATURE_LIST and a continuation token.
                    ArrayList<String> list = new ArrayList<>();
                    synchronized (owned) {
                        for (String json : owned.values()) if (typeOf(json).equals(type)) list.add(json);
                    }
                    out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", list);
                } else if (code == 4) {
                    out.putInt("RESPONSE_CODE", owned.remove(in.getString("token")) != null ? 0 : 8);
                } else {
                    return super.onTransact(code, data, reply, flags);
                }
                Log.d(TAG, "answer " + out);
                reply.writeBundle(out);
                return true;
            }
        };
    }
}
