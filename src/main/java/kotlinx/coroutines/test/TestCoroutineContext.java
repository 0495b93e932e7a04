/*
 * Keeps a display name and an in-memory list of every Throwable passed to recordException.
 * getExceptions returns that list itself, so records added later show through it.
 */
package kotlinx.coroutines.test;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.List;

// TestCoroutineContext: a named test context that records the exceptions its coroutines throw.
public final class TestCoroutineContext {
    private final String name;
    private final List<Throwable> exceptions = new ArrayList<>();

    public TestCoroutineContext(String name) {
        this.name = name;
    }

    /**
     * When bit 1 of mask is set, the given name is dropped. toString then falls back to the class
     * name plus the hexadecimal hash code.
     */
    public TestCoroutineContext(String name, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : name);
    }

    public void recordException(Throwable exception) {
        exceptions.add(exception);
    }

    public List<Throwable> getExceptions() {
        return exceptions;
    }

    @Override
    public String toString() {
        return name == null ? "TestCoroutineContext@" + Integer.toHexString(hashCode()) : name;
    }
}
