/*
 * Static helpers over Either that branch on whether a value is Either.Error or Either.Success.
 * They cover predicates, extraction to nullable values or a Pair, and combinators that transform
 * one side and pass the other through unchanged. Every helper rejects a null argument. Any other
 * Either subtype reaches Exhaustive.fail, followed by a fallback null or false. alsoOnSuccess and
 * doOnError are built on flatMap: they run a side step, and if that step returns an Error, it
 * replaces the original result.
 */
package com.drabenex.xmediator.core.domain.core;

import java.util.Objects;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import unnamed.Exhaustive;

/**
 * Helpers for {@link Either}, the result of an operation that may fail (Error) or succeed (Success).
 */
public final class EitherKt {

    public static <E, S> Either.Error<E, S> error(E error) {
        return new Either.Error<>(error);
    }

    /**
     * Exactly one slot of the Pair is filled: Error gives (error, null) and Success gives (null,
     * value), so a null payload cannot be told apart from the empty slot.
     */
    public static <L, R> Pair<L, R> getToPair(Either<? extends L, ? extends R> either) {
        Objects.requireNonNull(either);
        if (either instanceof Either.Error) {
            return new Pair<>(((Either.Error<L, R>) either).getError(), null);
        } else if (either instanceof Either.Success) {
            return new Pair<>(null, ((Either.Success<L, R>) either).getValue());
        } else {
            Exhaustive.fail();
            return null;
        }
    }

    public static <E, T> Either.Success<E, T> success(T success) {
        return new Either.Success<>(success);
    }

    public static <L, R> boolean isError(Either<? extends L, ? extends R> either) {
        Objects.requireNonNull(either);
        if (either instanceof Either.Error) {
            return true;
        } else if (either instanceof Either.Success) {
            return false;
        } else {
            Exhaustive.fail();
            return false;
        }
    }

    public static <L, R> boolean isSuccess(Either<? extends L, ? extends R> either) {
        Objects.requireNonNull(either);
        if (either instanceof Either.Error) {
            return false;
        } else if (either instanceof Either.Success) {
            return true;
        } else {
            Exhaustive.fail();
            return false;
        }
    }

    /**
     * An Error maps to null, so a Success holding null looks the same as an Error; use isSuccess
     * to tell them apart.
     */
    public static <L, R> R getValue(Either<? extends L, ? extends R> either) {
        Objects.requireNonNull(either);
        if (either instanceof Either.Error) {
            return null;
        } else if (either instanceof Either.Success) {
            return ((Either.Success<L, R>) either).getValue();
        } else {
            Exhaustive.fail();
            return null;
        }
    }

    /**
     * The transform runs only on Success. An Error is rebuilt as a new Error with the same payload
     * so its value type can become B. Example: Success(2) with x -> x * 3 gives Success(6), and
     * Error(e) stays Error(e).
     */
    public static <L, R, B> Either<L, B> map(Either<? extends L, ? extends R> either, Function1<? super R, ? extends B> transform) {
        Objects.requireNonNull(either);
        Objects.requireNonNull(transform);
        if (either instanceof Either.Error) {
            return error(((Either.Error<L, R>) either).getError());
        } else if (either instanceof Either.Success) {
            return success(
                    transform.invoke(
                            (((Either.Success<L, R>) either).getValue())
                    )
            );
        } else {
            Exhaustive.fail();
            return null;
        }
    }

    /**
     * Unlike map, the transformed value is returned unwrapped. An Error gives null without calling
     * transform, and the error itself is discarded.
     */
    public static <L, R, B> B mapOrNull(Either<? extends L, ? extends R> either, Function1<? super R, ? extends B> transform) {
        Objects.requireNonNull(either);
        Objects.requireNonNull(transform);
        if (either instanceof Either.Error) {
            return null;
        } else if (either instanceof Either.Success) {
            return transform.invoke(((Either.Success<L, R>) either).getValue());
        } else {
            Exhaustive.fail();
            return null;
        }
    }

    /**
     * Unlike map, transform returns an Either, which is passed back as is, so a Success can turn
     * into an Error. The raw cast widens its wildcard types to Either<L, B>.
     */
    public static <L, R, B> Either<L, B> flatMap(Either<? extends L, ? extends R> either, Function1<? super R, ? extends Either<? extends L, ? extends B>> transform) {
        Objects.requireNonNull(either);
        Objects.requireNonNull(transform);
        if (either instanceof Either.Error) {
            return error(((Either.Error<L, R>) either).getError());
        } else if (either instanceof Either.Success) {
            return (Either) transform.invoke(((Either.Success<L, R>) either).getValue());
        } else {
            Exhaustive.fail();
            return null;
        }
    }

    /**
     * Mirror of flatMap on the error side: only an Error reaches transform, which may recover into
     * a Success or produce an Error of another type T. A Success is rewrapped unchanged.
     */
    public static <L, R, T> Either<T, R> mapOnError(Either<? extends L, ? extends R> either, Function1<? super L, ? extends Either<? extends T, ? extends R>> transform) {
        Objects.requireNonNull(either);
        Objects.requireNonNull(transform);
        if (either instanceof Either.Error) {
            return (Either) transform.invoke(((Either.Error<L, R>) either).getError());
        } else if (either instanceof Either.Success) {
            return success(((Either.Success<L, R>) either).getValue());
        } else {
            Exhaustive.fail();
            return null;
        }
    }

    /**
     * Runs transform on the success value as a check. If the check returns Success(Unit), the
     * original value is kept; if it returns Error, that error becomes the result. Example:
     * Success(5) with a check that returns Error(e) gives Error(e).
     */
    public static <L, R> Either<L, R> alsoOnSuccess(Either<? extends L, ? extends R> either, Function1<? super R, ? extends Either<? extends L, Unit>> transform) {
        Objects.requireNonNull(either);
        Objects.requireNonNull(transform);
        if (either instanceof Either.Error) {
            return error(((Either.Error<L, R>) either).getError());
        } else if (either instanceof Either.Success) {
            // flatMap discards the Unit and rewraps the original value, so the check can fail the
            // chain but never change its value.
            return flatMap(transform.invoke(((Either.Success<L, R>) either).getValue()), (Function1<? super Unit, ? extends Either<? extends L, R>>) (it) -> success(((Either.Success<L, R>) either).getValue()));
        } else {
            Exhaustive.fail();
            return null;
        }
    }

    /**
     * Runs transform only for an Error and does not pass the error to it. If transform fails, its
     * error replaces the original; otherwise the original error is returned. A Success passes
     * through, and transform is not called.
     */
    public static <L, R> Either<L, R> doOnError(Either<? extends L, ? extends R> either, Function0<? extends Either<? extends L, Unit>> transform) {
        Objects.requireNonNull(either);
        Objects.requireNonNull(transform);
        if (either instanceof Either.Error) {
            return (Either<L, R>) flatMap(transform.invoke(), (Function1<? super Unit, ? extends Either<? extends L, R>>) (it) -> error(((Either.Error<L, R>) either).getError()));
        } else if (either instanceof Either.Success) {
            return success(((Either.Success<L, R>) either).getValue());
        } else {
            Exhaustive.fail();
            return null;
        }
    }

}
