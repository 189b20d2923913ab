// Stand-in for the stores' product catalogue, read from catalogue.json beside this file; a product without a price is not on sale.
package store;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Catalogue {
    public static final Map<String, JsonObject> products = new LinkedHashMap<>();

    static {
        try (Reader r = new InputStreamReader(Catalogue.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(r).getAsJsonArray()) {
                products.put(e.getAsJsonObject().get("productId").getAsString(), e.getAsJsonObject());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean onSale(String productId) {
        return products.containsKey(productId) && products.get(productId).has("price");
    }
}
