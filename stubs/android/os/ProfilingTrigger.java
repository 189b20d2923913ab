// Stand-in for android.os.ProfilingTrigger (API 36), absent from the SDK 35 platform.
package android.os;

import android.util.Log;

public final class ProfilingTrigger {
    public static final class Builder {
        public final int triggerType;

        public Builder(int triggerType) {
            Log.d("ProfilingTrigger", "Builder " + triggerType);
            this.triggerType = triggerType;
        }
    }
}
