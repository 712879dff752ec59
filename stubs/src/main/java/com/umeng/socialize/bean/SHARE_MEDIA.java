/*
 * Stand-in for Umeng's share/sign-in platforms (not served by any registry here): the ones the app
 * uses.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    WXWORK
}
