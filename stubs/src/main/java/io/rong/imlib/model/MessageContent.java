/*
 * Stand-in for RongCloud IM's message content base class (not served by any registry here). The
 * app's custom message types extend it: each is Parcelable (with its own CREATOR, so Creator is
 * visible to them unqualified) and turns itself into bytes with encode().
 */
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {
    public abstract byte[] encode();
}
