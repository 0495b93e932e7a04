/*
 * A Serializable class with no members declared in it.
 */
package cn.obbetor.android.client.core.service.model;

import java.io.Serializable;

public class ServiceTimeConfig implements Serializable {
}
