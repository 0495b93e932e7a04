/*
 * Subclasses the Getui SDK's PushService without adding or overriding any behavior.
 */
package cn.obbetor.android.client.component.service;

import com.igexin.sdk.PushService;

public class GetuiPushService extends PushService {
}
