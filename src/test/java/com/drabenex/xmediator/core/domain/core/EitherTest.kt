/*
 * Checks the Either helpers on a success holding 2 and an error holding "e", then the mapping from
 * adapter load errors to instance errors, and a few error texts. Blocks that must be skipped call
 * never, which throws AssertionError. That makes a helper running its block on the wrong side fail
 * the test. Each assertion compares whole values by equality.
 */
package com.drabenex.xmediator.core.domain.core

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadErrorMapper
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class EitherTest {
    private val ok: Either<String, Int> = EitherKt.success(2)
    private val bad: Either<String, Int> = EitherKt.error("e")
    /**
     * Returning Nothing lets it stand in for any block's result type.
     */
    private val never: () -> Nothing = { throw AssertionError("must not run") }

    @Test
    fun mapAndFlatMapTransformOnlySuccess() {
        assertEquals(EitherKt.success<String, Int>(3), EitherKt.map(ok) { it + 1 })
        assertEquals(bad, EitherKt.map(bad) { never() })
        assertEquals(EitherKt.error<String, Int>("x"), EitherKt.flatMap(ok) { EitherKt.error<String, Int>("x") })
        assertEquals(bad, EitherKt.flatMap<String, Int, Int>(bad) { never() })
        // mapOrNull unwraps the value: success 2 becomes the plain 3, and an error becomes null.
        assertEquals(3, EitherKt.mapOrNull(ok) { it + 1 })
        assertNull(EitherKt.mapOrNull<String, Int, Int>(bad) { never() })
    }

    @Test
    fun mapOnErrorRecoversOnlyErrors() {
        assertEquals(EitherKt.success<String, Int>(1), EitherKt.mapOnError(bad) { EitherKt.success<String, Int>(1) })
        assertEquals(ok, EitherKt.mapOnError<String, Int, String>(ok) { never() })
    }

    @Test
    fun alsoOnSuccessKeepsTheValueUnlessTheStepFails() {
        // alsoOnSuccess runs a side step returning Either<String, Unit>. If the step succeeds, the
        // original success 2 is kept. If the step fails, its error "s" replaces it.
        assertEquals(ok, EitherKt.alsoOnSuccess(ok) { EitherKt.success(Unit) })
        assertEquals(EitherKt.error<String, Int>("s"), EitherKt.alsoOnSuccess(ok) { EitherKt.error("s") })
        assertEquals(bad, EitherKt.alsoOnSuccess(bad) { never() })
    }

    @Test
    fun doOnErrorKeepsTheErrorUnlessTheStepFails() {
        // doOnError mirrors this on the error side: the step's own error "r" replaces "e", while
        // the step's success leaves "e" in place.
        assertEquals(bad, EitherKt.doOnError(bad) { EitherKt.success(Unit) })
        assertEquals(EitherKt.error<String, Int>("r"), EitherKt.doOnError(bad) { EitherKt.error("r") })
        assertEquals(ok, EitherKt.doOnError(ok) { never() })
    }

    @Test
    fun mapperMapsEveryLoadError() {
        // Blocked maps to Skipped and keeps its text, InvalidConfiguration maps to
        // InvalidConfiguration with an empty string, and the rest match by name.
        listOf(
            AdapterLoadError.RequestFailed(3, "n", "r") to InstanceError.LoadFailed(3, "n", "r"),
            AdapterLoadError.InitTimeout to InstanceError.InitTimeout,
            AdapterLoadError.Timeout to InstanceError.Timeout,
            AdapterLoadError.Initialization to InstanceError.InitializationFailed,
            AdapterLoadError.InvalidConfiguration to InstanceError.InvalidConfiguration(""),
            AdapterLoadError.InvalidClassname to InstanceError.InvalidClassname,
            AdapterLoadError.ReInitialization to InstanceError.ReinitializationUnsupported,
            AdapterLoadError.UnsupportedType to InstanceError.UnsupportedType,
            AdapterLoadError.Skipped("a") to InstanceError.Skipped("a"),
            AdapterLoadError.Blocked("b") to InstanceError.Skipped("b"),
            AdapterLoadError.Unexpected to InstanceError.Unexpected,
        ).forEach { (error, expected) -> assertEquals(expected, AdapterLoadErrorMapper.toInstanceError(error)) }
    }

    @Test
    fun errorTexts() {
        // The text prints a missing errorName as null, and Skipped's text leaves out its reason.
        // ShowFailed's code is 1 even though only errorName is given.
        assertEquals("RequestFailed {adapterCode: 3, errorName: null, reason: r}", AdapterLoadError.RequestFailed(3, reason = "r").toString())
        assertEquals("Skipped", AdapterLoadError.Skipped("why").toString())
        assertEquals(1, AdapterShowError.ShowFailed(errorName = "x").code)
    }
}
