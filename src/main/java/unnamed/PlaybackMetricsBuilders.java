/*
 * Each call returns a new, unconfigured android.media.metrics.PlaybackMetrics.Builder.
 */
package unnamed;

import android.media.metrics.PlaybackMetrics;

/** Creates android.media.metrics.PlaybackMetrics.Builder */
public final class PlaybackMetricsBuilders {

    public static PlaybackMetrics.Builder newPlaybackMetricsBuilder() {
        return new PlaybackMetrics.Builder();
    }
}
