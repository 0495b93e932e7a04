/*
 * A Serializable class with no fields or methods of its own.
 */
package cn.obbetor.android.client.core.manager.config;

import java.io.Serializable;

public class FirstOrderConfig implements Serializable {
}
