/*
 * Callback taking three typed arguments, in order, producing no result.
 */
package cn.obbetor.android.client.util.actions;

public interface Action3<T, T1, T2> {
    public void run(T object1, T1 object2, T2 object3);
}
