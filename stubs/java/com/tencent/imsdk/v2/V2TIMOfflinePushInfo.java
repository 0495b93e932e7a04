// Stand-in for Tencent IM SDK: offline push text of a sent message; the stand-in pushes nothing.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
}
