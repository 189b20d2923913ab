/*
 * Builds a ReportImpressionRequest from the ad selection id alone, using the one-argument platform
 * constructor.
 */
package unnamed;

import android.adservices.adselection.ReportImpressionRequest;

/** Creates android.adservices.adselection.ReportImpressionRequest(long) */
public final class ReportImpressionFactory {

    public static ReportImpressionRequest newReportImpressionRequest(long adSelectionId) {
        return new ReportImpressionRequest(adSelectionId);
    }
}
