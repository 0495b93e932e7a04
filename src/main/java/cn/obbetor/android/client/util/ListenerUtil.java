package cn.obbetor.android.client.util;

/** The callback shapes that screens, managers and APIs hand each other. */
public class ListenerUtil {

    public interface ResultCallback<T> {
        void onResult(T result);
    }

    public interface ResultCallback2<A, B> {
        void onResult(A first, B second);
    }

    public interface ItemCallback<S, I, T> {
        void onItemSelected(S sender, I index, T item);
    }

    public interface SubmitResultCallback<C, P, O, M> {
        void onSubmitResult(C code, P payInfo, O orderInfo, M message);
    }

    /** Work handed to a step that runs it once that step has finished. */
    public interface DeferredRunnable {
        void run();
    }
}
