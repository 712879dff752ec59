/*
 * Names the call and conference kinds that CallInfo records.
 */
package com.mideto.cmview.core;

public enum VideoChatType {
    P2P,
    SIP_P2P,
    ULINK_MCU_CONF,
    ULINK_SFU_CONF,
    SIP_CONF
}
