package cn.obbetor.android.client.core;

/** Marks the screen that hosts an IM chat with the driver. */
public interface ImChatHandler {
}
