// Stand-in for the game's purchase-verification server: a local HTTP server that verifies only what the store stand-ins sold and issues/consumes alternate-store payloads.
package gameserver;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import store.AlternateStoreService;
import store.Catalogue;

public final class VerificationServer {
    private static final String TAG = "VerificationServer";
    /** Payloads issued and not consumed yet, with the SKU each was issued for. */
    public static final Map<String, String> payloads = new ConcurrentHashMap<>();
    private static String url;

    /** Starts the server once on 127.0.0.1 and returns its URL. */
    public static synchronized String start() throws Exception {
        if (url == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", VerificationServer::handle);
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return url;
    }

    private static void handle(HttpExchange exchange) {
        try {
            JsonObject in = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            String path = exchange.getRequestURI().getPath();
            Log.d(TAG, path + " " + in);
            JsonObject out = new JsonObject();
            boolean ok;
            if (path.equals("/verify")) {
                Purchase sale = BillingClient.sold.get(in.get("purchaseToken").getAsString());
                ok = sale != null && sale.getProducts().contains(in.get("productId").getAsString());
                out.add("orderId", in.get("orderId"));
                out.add("productId", in.get("productId"));
                out.add("purchaseToken", in.get("purchaseToken"));
            } else if (path.equals("/payload")) {
                ok = Catalogue.products.containsKey(in.get("sku").getAsString());
                if (ok) {
                    String payload = UUID.randomUUID().toString();
                    payloads.put(payload, in.get("sku").getAsString());
                    out.addProperty("payload", payload);
                }
            } else if (path.equals("/check")) {
                ok = in.get("sku").getAsString().equals(payloads.get(in.get("payload").getAsString()))
                        && AlternateStoreService.sold.values().stream().map(json -> JsonParser.parseString(json).getAsJsonObject())
                        .anyMatch(sale -> sale.get("productId").equals(in.get("sku")) && in.get("payload").equals(sale.get("developerPayload")));
            } else if (path.equals("/consume")) {
                ok = payloads.remove(in.get("payload").getAsString()) != null;
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            out.addProperty("status", ok ? 1 : 2);
            Log.d(TAG, path + " -> " + out);
            byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception e) {
            Log.e(TAG, "request failed", e);
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }
}
