/* Stand-in for the IM SDK (com.netease.nimlib.sdk): only the members the app calls, backed by standin.im.ImCloud. */
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P, Team
}
