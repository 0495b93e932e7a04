package kotlinx.coroutines.n4;

import e.b3.v.l;
import e.i_2;
import e.j2;
import e.k;
import e.z0;

import i.d.a.d_2;

import java.util.List;
import java.util.concurrent.CancellationException;

public final class b_2 {
    // Overload used for the default testContext argument.
    public static void a(a_2 testContext, l testBody, int mask, Object marker) {
        a((mask & 1) != 0 ? new a_2(null, 1, null) : testContext, testBody);
    }

    @i_2(level = k.WARNING, message = "This API has been deprecated to integrate with Structured Concurrency.", replaceWith = @z0(expression = "testContext.runBlockingTest(testBody)", imports = {"kotlin.coroutines.test"}))
    public static final void a(@d_2 a_2 testContext, @d_2 l<? super a_2, j2> testBody) {
        testBody.c(testContext);
        List<Throwable> exceptions = testContext.c();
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
            throw new AssertionError("Coroutine encountered unhandled exceptions:\n" + testContext.c());
        }
    }
}
