/*
 * Each call returns a new, unconfigured android.media.metrics.NetworkEvent.Builder.
 */
package unnamed;

import android.media.metrics.NetworkEvent;

/** Creates android.media.metrics.NetworkEvent.Builder */
public final class NetworkEventBuilders {

    public static NetworkEvent.Builder newNetworkEventBuilder() {
        return new NetworkEvent.Builder();
    }
}
