/*
 * Each call returns a fresh AdFilters.Builder; no field is set here.
 */
package unnamed;

import android.adservices.common.AdFilters;

/** Creates android.adservices.common.AdFilters.Builder */
public final class AdFiltersBuilders {

    public static AdFilters.Builder newAdFiltersBuilder() {
        return new AdFilters.Builder();
    }
}
