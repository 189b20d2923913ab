package unnamed;

import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.net.Uri;

import java.util.List;

/** Creates android.adservices.measurement.WebTriggerRegistrationRequest.Builder */
public final class WebTriggerRegistrationBuilders {

    public static WebTriggerRegistrationRequest.Builder newWebTriggerRegistrationBuilder(List webTriggerParams, Uri destination) {
        // The raw list and the destination URI go to the platform builder constructor in that order.
        return new WebTriggerRegistrationRequest.Builder(webTriggerParams, destination);
    }
}
