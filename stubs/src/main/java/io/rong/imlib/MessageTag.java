/*
 * Stand-in for RongCloud IM's message type annotation (not served by any registry here): the name a
 * message type is registered under and its flag bits (1 = stored, 2 = counted as unread).
 */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** Neither stored nor counted. */
    int NONE = 0;
    /** Stored and counted as unread. */
    int ISCOUNTED = 3;

    String value();

    int flag();
}
