/*
 * Callback taking two typed arguments, in order, producing no result.
 */
package cn.obbetor.android.client.util.actions;

public interface Action2<T, T1> {
    public void run(T object1, T1 object2);
}
