/*
 * Returns a new WebTriggerParams.Builder for the registration Uri, passed through unchanged; each
 * call makes a separate builder.
 */
package unnamed;

import android.adservices.measurement.WebTriggerParams;
import android.net.Uri;

/** Creates android.adservices.measurement.WebTriggerParams.Builder */
public final class WebTriggerParamsBuilders {

    public static WebTriggerParams.Builder newWebTriggerParamsBuilder(Uri registrationUri) {
        return new WebTriggerParams.Builder(registrationUri);
    }
}
