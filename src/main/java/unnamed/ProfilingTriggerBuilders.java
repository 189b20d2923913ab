/*
 * Passes triggerType unchanged to a new ProfilingTrigger.Builder and returns that builder.
 */
package unnamed;

import android.os.ProfilingTrigger;

/** Creates android.os.ProfilingTrigger.Builder */
public final class ProfilingTriggerBuilders {

    public static ProfilingTrigger.Builder newProfilingTriggerBuilder(int triggerType) {
        return new ProfilingTrigger.Builder(triggerType);
    }
}
