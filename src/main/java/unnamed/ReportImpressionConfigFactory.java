/*
 * Wraps the two-argument platform ReportImpressionRequest constructor. The ad selection id and the
 * config pass through in that order, and each call creates a new request.
 */
package unnamed;

import android.adservices.adselection.AdSelectionConfig;
import android.adservices.adselection.ReportImpressionRequest;

/** Creates android.adservices.adselection.ReportImpressionRequest(long, AdSelectionConfig) */
public final class ReportImpressionConfigFactory {

    public static ReportImpressionRequest newReportImpressionRequestWithConfig(long adSelectionId, AdSelectionConfig adSelectionConfig) {
        return new ReportImpressionRequest(adSelectionId, adSelectionConfig);
    }
}
