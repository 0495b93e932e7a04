package cn.obbetor.android.client.data.api;

import java.io.Serializable;

public class FeedbackApi implements Serializable {
}
