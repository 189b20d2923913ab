/*
 * Returns a new UpdateSignalsRequest.Builder for the given update Uri, which is passed through
 * unchanged.
 */
package unnamed;

import android.adservices.signals.UpdateSignalsRequest;
import android.net.Uri;

/** Creates android.adservices.signals.UpdateSignalsRequest.Builder */
public final class UpdateSignalsBuilders {

    public static UpdateSignalsRequest.Builder newUpdateSignalsRequestBuilder(Uri updateUri) {
        return new UpdateSignalsRequest.Builder(updateUri);
    }
}
