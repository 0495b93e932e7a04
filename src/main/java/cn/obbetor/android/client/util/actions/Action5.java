/*
 * Callback taking five typed arguments, in order, producing no result.
 */
package cn.obbetor.android.client.util.actions;

public interface Action5<T, T1, T2, T3, T4> {
    public void run(T object1, T1 object2, T2 object3, T3 object4, T4 object5);
}
