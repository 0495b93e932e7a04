package cn.obbetor.android.client.data.message.model;

import java.io.Serializable;

public class MessageItem implements Serializable {
}
