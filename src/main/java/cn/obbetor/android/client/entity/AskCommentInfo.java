/*
 * An empty Serializable type with no fields, so it carries no data.
 */
package cn.obbetor.android.client.entity;

import java.io.Serializable;

public class AskCommentInfo implements Serializable {
}
