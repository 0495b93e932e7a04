/*
 * Serializable type with no fields or methods of its own.
 */
package cn.obbetor.android.client.common.manager;

import java.io.Serializable;

public class VersionInfo implements Serializable {
}
