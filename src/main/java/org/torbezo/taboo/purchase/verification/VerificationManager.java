/*
 * Posts JSON bodies to paths under the base URL and turns each outcome into a callback or a return
 * value. The payload methods and BillingVerificationManager go through send. send runs post on a
 * single-thread executor, so requests are handled one at a time in call order, and it posts the
 * answer or an error code to the main looper. isPayloadIssued calls post directly and blocks its
 * caller. Every body starts from request, which copies the values that initialize and
 * setAdvertisingId last stored.
 */
package org.torbezo.taboo.purchase.verification;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

/**
 * Talks to the game's verification server, whose base URL is the system property
 * taboo.verification.url. Requests run on one background thread and answers come back on the
 * main thread. Codes: 1 success, 2 failed, 100 connection failed, 101 malformed URL, 102 HTTP
 * problem, 103 runtime exception.
 */
public class VerificationManager
{
    public interface OnPayloadRecievedListener
    {
        void onPayloadReceived(String payload, int responseCode);

        void onPayloadRequestFailed(int errorCode);
    }

    public interface OnPayloadConsumedListener
    {
        void onPayloadConsumed(int responseCode);

        void onPayloadConsumeFailed(int responseCode);
    }

    private static final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * These are read by request on the caller's thread when a body is built, so a body already
     * handed to send keeps the values it was built with.
     */
    private static String key;
    private static String packageName;
    private static String secret;
    private static String advertisingId;

    public static void initialize(String keyIn, String packageNameIn, String secretIn)
    {
        key = keyIn;
        packageName = packageNameIn;
        secret = secretIn;
    }

    public static void setAdvertisingId(String id)
    {
        advertisingId = id;
    }

    public static void requestPayload(String sku, final OnPayloadRecievedListener listener)
    {
        JsonObject body = request();
        body.addProperty("sku", sku);
        // A missing "payload" key is passed on as null.
        send("/payload", body, out -> listener.onPayloadReceived(
                out.has("payload") ? out.get("payload").getAsString() : null,
                out.get("status").getAsInt()), listener::onPayloadRequestFailed);
    }

    public static void consumePayload(String payload, final OnPayloadConsumedListener listener)
    {
        JsonObject body = request();
        body.addProperty("payload", payload);
        send("/consume", body, out -> {
            int status = out.get("status").getAsInt();
            // Only status 1 counts as consumed. Any other server status reaches
            // onPayloadConsumeFailed, the same method that receives transport error codes, so a
            // server status of 100 looks like a connection failure.
            if (status == 1)
            {
                listener.onPayloadConsumed(status);
            }
            else
            {
                listener.onPayloadConsumeFailed(status);
            }
        }, listener::onPayloadConsumeFailed);
    }

    /**
     * Blocks while asking the server whether it issued this payload for this SKU and the store
     * sold the SKU with it; any failure counts as not verified. Must not run on the main thread.
     */
    public static boolean isPayloadIssued(String sku, String payload)
    {
        JsonObject body = request();
        body.addProperty("sku", sku);
        body.addProperty("payload", payload);
        try
        {
            // A non-200 reply, a network error, an unparseable body or a missing status all throw
            // into the catch below and give false.
            return post("/check", body).get("status").getAsInt() == 1;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    static JsonObject request()
    {
        JsonObject body = new JsonObject();
        body.addProperty("game", key);
        body.addProperty("package", packageName);
        body.addProperty("udid", secret);
        body.addProperty("advertisingId", advertisingId);
        return body;
    }

    static void send(final String path, final JsonObject body, final Consumer<JsonObject> onAnswer,
                     final IntConsumer onError)
    {
        executor.execute(() -> {
            Runnable result;
            try
            {
                final JsonObject out = post(path, body);
                result = () -> onAnswer.accept(out);
            }
            catch (Exception e)
            {
                // MalformedURLException and HttpRetryException are IOException subclasses, so they
                // are tested before the IOException branch. Gson parse errors are runtime
                // exceptions and get 103. For example, with taboo.verification.url unset, the URL
                // text becomes "null/verify", which has no protocol, and the result is 101.
                final int code = e instanceof MalformedURLException ? 101 :
                                 e instanceof HttpRetryException ? 102 :
                                 e instanceof IOException ? 100 : 103;
                result = () -> onError.accept(code);
            }
            // Success and failure both end in one posted Runnable, so listeners run on the main
            // thread and not on the executor.
            new Handler(Looper.getMainLooper()).post(result);
        });
    }

    static JsonObject post(String path, JsonObject body) throws IOException
    {
        HttpURLConnection connection =
                (HttpURLConnection)new URL(System.getProperty("taboo.verification.url") + path).openConnection();
        try
        {
            // Each timeout is 10000 ms. When one expires it raises SocketTimeoutException, an
            // IOException, which send reports as 100.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = connection.getOutputStream())
            {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any code other than 200, including other 2xx codes, is thrown as HttpRetryException
            // carrying that code, and send maps it to 102.
            if (code != HttpURLConnection.HTTP_OK)
            {
                throw new HttpRetryException("HTTP " + code, code);
            }
            return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(),
                                                                StandardCharsets.UTF_8)).getAsJsonObject();
        }
        finally
        {
            // This runs after a successful read and after every exception.
            connection.disconnect();
        }
    }
}
