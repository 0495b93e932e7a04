/*
 * Runnable that carries a package-visible value of type T; its own run does nothing.
 */
package cn.obbetor.android.client.ui.view;

/**
 * 包含值(Value)的Runnable 可以在使用中自定义值类型
 */
public class ValueRunnable<T> implements Runnable {

    T value;

    public ValueRunnable(T value) {
        this.value = value;
    }

    @Override
    public void run() {
    }
}
