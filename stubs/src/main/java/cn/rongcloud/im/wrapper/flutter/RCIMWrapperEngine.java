/*
 * Stand-in for RongCloud IM's Flutter wrapper engine (not served by any registry here): the one
 * instance holds the list of custom message classes the app registers.
 */
package cn.rongcloud.im.wrapper.flutter;

import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

public class RCIMWrapperEngine {
    private static final RCIMWrapperEngine INSTANCE = new RCIMWrapperEngine();

    public List<Class<? extends MessageContent>> messageContentClassList = new ArrayList<>();

    public static RCIMWrapperEngine getInstance() {
        return INSTANCE;
    }
}
