/*
 * Checks small helpers in package unnamed: methods that throw an exception built from concatenated
 * parts, list and set factories, casts, and wrappers around platform builders. throwsWith asserts
 * the exact class and message and returns the throwable so callers can also check the cause by
 * identity. Null parts are concatenated as "null", and some methods take a leading int that does
 * not appear in the message.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.Application;
import android.app.ForegroundServiceStartNotAllowedException;
import android.graphics.Insets;
import android.media.metrics.TrackChangeEvent;
import android.view.WindowInsetsAnimation;
import android.view.animation.LinearInterpolator;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.msebera.android.httpclient.ParseException;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.net.ssl.SSLException;

import kotlin.NoWhenBranchMatchedException;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnnamedHelpersTest {
    /**
     * One shared instance, so assertSame proves the helpers attach the given cause itself.
     */
    private final Exception cause = new Exception("cause");

    private static Throwable throwsWith(Class<?> type, String message, ThrowingRunnable call) {
        // Catching Throwable and comparing classes exactly makes a subclass fail, which
        // assertThrows on the expected type alone would accept.
        Throwable t = assertThrows(Throwable.class, call);
        assertEquals(type, t.getClass());
        assertEquals(message, t.getMessage());
        return t;
    }

    @Test
    public void throwersGiveTheirTypeAndMessage() {
        throwsWith(NoWhenBranchMatchedException.class, null, Exhaustive::fail);
        throwsWith(IllegalStateException.class, "unreachable", Unreachable::fail);
        throwsWith(IllegalArgumentException.class, "duplicate element: 1", () -> ElementErrorThrower.throwFor("duplicate element: ", 1));
        // The null first part appears as "null", giving "null1b".
        assertSame(cause, throwsWith(IllegalStateException.class, "null1b", () -> CauseStateThrower.throwIllegalStateWithCause(null, 1, "b", cause)).getCause());
        throwsWith(IllegalStateException.class, "range 1..9 empty", () -> ConcatenatedStateThrower.throwIllegalStateConcatenated("range ", 1, "..", 9, " empty"));
        throwsWith(IllegalArgumentException.class, null, EmptyIllegalArgumentThrower::throwIllegalArgumentEmpty);
        throwsWith(EOFException.class, "read 3 bytes", () -> EofExceptionThrower.throwEofException("read ", 3L, " bytes"));
        throwsWith(EOFException.class, null, EofNoMessageThrower::throwEofNoMessage);
        throwsWith(FileNotFoundException.class, "a1", () -> FileNotFoundThrower.throwFileNotFound("a", 1));
        throwsWith(IllegalArgumentException.class, "size 4 over 3", () -> IllegalArgumentDetailedThrower.throwIllegalArgumentDetailed("size ", 4, " over ", 3, ""));
        throwsWith(IllegalArgumentException.class, "7", () -> IllegalArgumentObjectThrower.throwIllegalArgumentFor(7));
        // A null argument ends in NullPointerException rather than the IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> IllegalArgumentObjectThrower.throwIllegalArgumentFor(null));
        // The leading 10 does not appear in the message; only "x" and 7 are concatenated.
        throwsWith(IllegalArgumentException.class, "x7", () -> IllegalArgumentThrower.throwIllegalArgument(10, "x", 7));
        // As with the 5 here, the leading int of throwIllegalStateDetailed and of throwIoException
        // below is left out of the message.
        throwsWith(IllegalStateException.class, "lo3hi", () -> IllegalStateDetailedThrower.throwIllegalStateDetailed(5, "lo", 3, "hi"));
        throwsWith(IllegalStateException.class, "n=4!", () -> IllegalStateMessageThrower.throwIllegalStateMessage("n=", 4, "!"));
        // A null message string gives an exception whose message is null, not "null".
        throwsWith(IllegalStateException.class, null, () -> IllegalStateStringThrower.throwIllegalState(null));
        throwsWith(IllegalStateException.class, "a1b2c", () -> IllegalStateThrower.throwIllegalState("a", 1, "b", 2, "c"));
        throwsWith(IndexOutOfBoundsException.class, "Index (2, size 1)", () -> IndexOutOfBoundsDetailedThrower.throwIndexOutOfBoundsDetailed("Index (", 2, ", size ", 1));
        throwsWith(IndexOutOfBoundsException.class, "Index 5 out of 3", () -> IndexOutOfBoundsThrower.throwIndexOutOfBounds("Index ", 5, " out of ", 3, ""));
        throwsWith(InterruptedException.class, null, InterruptedThrower::throwInterrupted);
        throwsWith(IOException.class, "a1b2", () -> IoExceptionThrower.throwIoException(8, "a", 1, "b", 2));
        // This wrapper sets no cause, unlike throwIoWithCause on the next line.
        assertNull(throwsWith(IOException.class, "x1", () -> IoExceptionWrapper.throwIoExceptionWrapped("x", 1)).getCause());
        assertSame(cause, throwsWith(IOException.class, "x1", () -> IoWrapThrower.throwIoWithCause("x", 1, cause)).getCause());
        throwsWith(JsonIOException.class, "pnull", () -> JsonIoThrower.throwJsonIo("p", null));
        throwsWith(JsonSyntaxException.class, "at 3: x", () -> JsonSyntaxDetailedThrower.throwJsonSyntaxDetailed("at ", 3, ": ", "x"));
        // The three parts follow the fixed prefix "Failed parsing '", giving "Failed parsing
        // 'abc".
        assertSame(cause, throwsWith(JsonSyntaxException.class, "Failed parsing 'abc", () -> JsonSyntaxThrower.throwJsonSyntaxWithCause("a", "b", "c", cause)).getCause());
        throwsWith(NoSuchElementException.class, "anull1", () -> NoSuchElementThrower.throwNoSuchElement("a", null, 1));
        throwsWith(IllegalStateException.class, "Not enough data could be read: 3 < 8", () -> NotEnoughDataThrower.throwNotEnoughData(3, 8));
        throwsWith(NumberFormatException.class, "bad: -1", () -> NumberFormatLongThrower.throwNumberFormatLong("bad: ", -1));
        throwsWith(NumberFormatException.class, "s1null", () -> NumberFormatThrower.throwNumberFormat("s", 1, null));
        throwsWith(ParseException.class, "Bad (12): x", () -> ParseErrorAtThrower.throwParseErrorAt("Bad (", 12, "x"));
        throwsWith(ParseException.class, "p1", () -> ParseErrorThrower.throwParseError("p", 1));
        assertSame(cause, throwsWith(RuntimeException.class, "a1b2c", () -> RuntimeDetailsThrower.throwRuntimeWithDetails("a", 1, "b", 2, "c", cause)).getCause());
        assertSame(cause, throwsWith(RuntimeException.class, "p1", () -> RuntimeWrapThrower.throwRuntimeWithCause("p", 1, cause)).getCause());
        assertSame(cause, throwsWith(RuntimeException.class, "p", () -> RuntimeWrapper.throwRuntimeWithCause("p", cause)).getCause());
        throwsWith(SSLException.class, "Certificate for <abc", () -> SslCertificateThrower.throwCertificateError("a", "b", "c"));
        StringBuilder sb = new StringBuilder("x");
        // The helper appends to the caller's builder, so sb itself reads "x12" afterwards.
        throwsWith(IllegalStateException.class, "x12", () -> StateBuilderThrower.appendAndThrowIllegalState(sb, 1, 2));
        assertEquals("x12", sb.toString());
        throwsWith(IllegalStateException.class, "Top bit not zero: -1", () -> TopBitThrower.throwTopBitNotZero(-1L));
    }

    @Test
    public void factoriesCopyAndReject() {
        String[] items = {"a", "b"};
        List<String> list = UnmodifiableListFactory.unmodifiableListOf(items);
        // The list is a copy: changing the array after the call does not change it.
        items[0] = "z";
        assertEquals(List.of("a", "b"), list);
        assertThrows(UnsupportedOperationException.class, () -> list.add("c"));
        // A null element is rejected when the list is built, not when it is read.
        assertThrows(NullPointerException.class, () -> UnmodifiableListFactory.unmodifiableListOf(new String[]{"a", null}));
        assertEquals(List.of("a"), ListFactory.listOf("a"));
        assertEquals(List.of("a", "b"), PairListFactory.listOf("a", "b"));
        assertThrows(NullPointerException.class, () -> PairListFactory.listOf("a", null));
        Set<String> set = UniqueSetFactory.uniqueSetOf(new String[]{"b", "a"});
        assertEquals(Set.of("a", "b"), set);
        assertThrows(UnsupportedOperationException.class, () -> set.add("c"));
        // A duplicate is reported with its value, e.g. "duplicate element: a".
        throwsWith(IllegalArgumentException.class, "duplicate element: a", () -> UniqueSetFactory.uniqueSetOf(new String[]{"a", "a"}));
        assertThrows(NullPointerException.class, () -> UniqueSetFactory.uniqueSetOf(new String[]{null}));
        // null passes through the cast unchanged, while an object of the wrong type throws
        // ClassCastException.
        assertNull(BackCallbackCast.asBackInvokedCallback(null));
        assertThrows(ClassCastException.class, () -> BackCallbackCast.asBackInvokedCallback("x"));
        ForegroundServiceStartNotAllowedException fe = new ForegroundServiceStartNotAllowedException("m");
        assertTrue(ForegroundInstanceCheck.isForegroundException(fe));
        // The instance check is false for null rather than throwing.
        assertFalse(ForegroundInstanceCheck.isForegroundException(null));
        assertEquals("m", ForegroundMessages.getExceptionMessage(ForegroundExceptionCast.asForegroundException(fe)));
    }

    @Test
    public void platformBuildersTakeTheirArgumentsInOrder() {
        // The first argument becomes the lower bound and the second the upper bound.
        WindowInsetsAnimation.Bounds bounds = WindowInsetsBoundsFactory.newWindowInsetsBounds(Insets.of(1, 1, 1, 1), Insets.of(2, 2, 2, 2));
        assertEquals(Insets.of(1, 1, 1, 1), bounds.getLowerBound());
        assertEquals(Insets.of(2, 2, 2, 2), bounds.getUpperBound());
        // Mask 8 and duration 300 come back from the animation in that order, with the
        // interpolator in between.
        WindowInsetsAnimation animation = WindowInsetsAnimationFactory.newWindowInsetsAnimation(8, new LinearInterpolator(), 300L);
        assertEquals(8, animation.getTypeMask());
        assertEquals(300L, animation.getDurationMillis());
        assertEquals(TrackChangeEvent.TRACK_TYPE_VIDEO, TrackChangeEventBuilders.newTrackChangeEventBuilder(TrackChangeEvent.TRACK_TYPE_VIDEO).build().getTrackType());
        // The trigger type passed in is stored directly in the triggerType field.
        assertEquals(3, ProfilingTriggerBuilders.newProfilingTriggerBuilder(3).triggerType);
        // Each call returns a new builder instead of a shared one.
        assertNotSame(NetworkEventBuilders.newNetworkEventBuilder(), NetworkEventBuilders.newNetworkEventBuilder());
    }
}
