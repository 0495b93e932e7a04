package cn.obbetor.android.base.eventbus;

/** An event that carries one value. */
public class BaseEvent<T> {
    protected T data;

    public BaseEvent(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
