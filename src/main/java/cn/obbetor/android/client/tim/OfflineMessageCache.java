package cn.obbetor.android.client.tim;

import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.ArrayList;
import java.util.List;

/** Chat messages that arrived while the app was in the background, oldest first. */
public class OfflineMessageCache {
    private static final OfflineMessageCache instance = new OfflineMessageCache();
    private final List<V2TIMMessage> messages = new ArrayList<V2TIMMessage>();

    public static OfflineMessageCache getInstance() {
        return instance;
    }

    public synchronized void add(V2TIMMessage message) {
        if (message != null) {
            messages.add(message);
        }
    }
}
