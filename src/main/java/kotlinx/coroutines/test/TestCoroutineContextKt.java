/*
 * Runs a test body against a TestCoroutineContext, then fails if the body left any recorded
 * throwable that is not a CancellationException. The mask overload uses a fresh unnamed context
 * when bit 1 is set, otherwise the given one, and then calls the two-argument form.
 */
package kotlinx.coroutines.test;

import kotlin.jvm.functions.Function1;
import kotlin.Deprecated;
import kotlin.Unit;
import kotlin.DeprecationLevel;
import kotlin.ReplaceWith;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CancellationException;

public final class TestCoroutineContextKt {
    // Overload used for the default testContext argument.
    public static void withTestContext(TestCoroutineContext testContext, Function1 testBody, int mask, Object marker) {
        // With mask 1 the passed context is ignored: new TestCoroutineContext(null, 1, null)
        // yields an unnamed context, and the marker argument is never used.
        withTestContext((mask & 1) != 0 ? new TestCoroutineContext(null, 1, null) : testContext, testBody);
    }

    @Deprecated(level = DeprecationLevel.WARNING, message = "This API has been deprecated to integrate with Structured Concurrency.", replaceWith = @ReplaceWith(expression = "testContext.runBlockingTest(testBody)", imports = {"kotlin.coroutines.test"}))
    public static final void withTestContext(@NotNull TestCoroutineContext testContext, @NotNull Function1<? super TestCoroutineContext, Unit> testBody) {
        // The recorded throwables are checked only after the body returns; if the body itself
        // throws, that throwable propagates and the list is never examined.
        testBody.invoke(testContext);
        List<Throwable> exceptions = testContext.getExceptions();
        // The test fails only when some recorded throwable is not a CancellationException; an
        // empty list or only cancellations pass.
        boolean onlyCancellations = true;
        for (Throwable thrown : exceptions) {
            if (!(thrown instanceof CancellationException)) {
                onlyCancellations = false;
                break;
            }
        }
        if (!onlyCancellations) {
            // The message prints every recorded throwable, cancellations included: one
            // IllegalStateException plus one CancellationException fails the test and lists both.
            throw new AssertionError("Coroutine encountered unhandled exceptions:\n" + testContext.getExceptions());
        }
    }
}
