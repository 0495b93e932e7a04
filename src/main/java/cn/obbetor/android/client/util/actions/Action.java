/*
 * Zero-argument callback type; the numbered ActionN interfaces add typed parameters.
 */
package cn.obbetor.android.client.util.actions;

/**
 * 表示一个委托，所引用的方法没有参数并且不返回值
 */
public interface Action {
    void run();
}
