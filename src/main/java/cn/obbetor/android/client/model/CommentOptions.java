package cn.obbetor.android.client.model;

import java.io.Serializable;

public class CommentOptions implements Serializable {
}
