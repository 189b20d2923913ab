/*
 * Describes why a native ad show or load failed, using one subclass of a single abstract type per
 * reason. Most variants hold no data and expose a shared INSTANCE that can be reused instead of
 * allocating a new object. Capped has no INSTANCE, and FailedToShow carries an optional adapter
 * code, so both are created per use. Each toString returns a fixed label, except FailedToShow,
 * which appends its code.
 */
package com.drabenex.xmediator.core.domain.native_;

/**
 * Errors that can occur during native ad lifecycle operations (show, load).
 */
public abstract class NativeShowError {

    public static final class Blocked extends NativeShowError {
        public static final NativeShowError.Blocked INSTANCE = new NativeShowError.Blocked();

        @Override
        public final String toString() {
            return "NativeShowError.Blocked";
        }
    }

    /**
     * Has no fields and no shared instance, so its toString always prints ruleId=null.
     */
    public static final class Capped extends NativeShowError {
        @Override
        public final String toString() {
            return "NativeShowError.Capped(ruleId=null)";
        }
    }

    public static final class Destroyed extends NativeShowError {
        public static final NativeShowError.Destroyed INSTANCE = new NativeShowError.Destroyed();

        @Override
        public final String toString() {
            return "NativeShowError.Destroyed";
        }
    }

    public static final class FailedToLoad extends NativeShowError {
        public static final NativeShowError.FailedToLoad INSTANCE = new NativeShowError.FailedToLoad();

        @Override
        public final String toString() {
            return "NativeShowError.FailedToLoad";
        }
    }

    public static final class FailedToShow extends NativeShowError {
        /**
         * Code reported by the adapter, or null when the failure had none. String concatenation
         * prints null in that case. For example, new FailedToShow() gives
         * "NativeShowError.FailedToShow(adapterCode=null)" and new FailedToShow(3) gives
         * "NativeShowError.FailedToShow(adapterCode=3)".
         */
        public final Integer adapterCode;

        public FailedToShow() {
            adapterCode = null;
        }

        public FailedToShow(Integer adapterCode) {
            this.adapterCode = adapterCode;
        }

        @Override
        public final String toString() {
            return "NativeShowError.FailedToShow(adapterCode=" + adapterCode + ")";
        }
    }

    public static final class Loading extends NativeShowError {
        public static final NativeShowError.Loading INSTANCE = new NativeShowError.Loading();

        @Override
        public final String toString() {
            return "NativeShowError.Loading";
        }
    }

    public static final class NoLongerAvailable extends NativeShowError {
        public static final NativeShowError.NoLongerAvailable INSTANCE = new NativeShowError.NoLongerAvailable();

        @Override
        public final String toString() {
            return "NativeShowError.NoLongerAvailable";
        }
    }

    public static final class NotRequested extends NativeShowError {
        public static final NativeShowError.NotRequested INSTANCE = new NativeShowError.NotRequested();

        @Override
        public final String toString() {
            return "NativeShowError.NotRequested";
        }
    }

    public static final class Unexpected extends NativeShowError {
        public static final NativeShowError.Unexpected INSTANCE = new NativeShowError.Unexpected();

        @Override
        public final String toString() {
            return "NativeShowError.Unexpected";
        }
    }
}
