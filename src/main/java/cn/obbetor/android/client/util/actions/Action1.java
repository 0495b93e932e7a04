/*
 * Callback taking one typed argument and producing no result.
 */
package cn.obbetor.android.client.util.actions;

public interface Action1<T> {
    public void run(T object1);
}
