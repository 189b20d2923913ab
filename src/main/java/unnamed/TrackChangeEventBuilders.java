package unnamed;

import android.media.metrics.TrackChangeEvent;

/** Creates android.media.metrics.TrackChangeEvent.Builder */
public final class TrackChangeEventBuilders {

    /**
     * trackType goes straight to the platform builder constructor, and each call returns a new
     * builder.
     */
    public static TrackChangeEvent.Builder newTrackChangeEventBuilder(int trackType) {
        return new TrackChangeEvent.Builder(trackType);
    }
}
