/*
 * Collects the app's custom message content classes into one list and hands it to the Rong IM
 * Flutter wrapper engine singleton by assigning its messageContentClassList field.
 */
package com.alvoria.phone.im;

import cn.rongcloud.im.wrapper.flutter.RCIMWrapperEngine;

import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

public class MessageTypeRegistry {
    /**
     * Builds a new list of seventeen classes on each call and replaces the field's previous list
     * outright, so classes put in that field earlier are dropped unless they are also listed here.
     */
    public static void registerMessageTypes() {
        List<Class<? extends MessageContent>> list = new ArrayList<>();
        list.add(UserStatusMessage.class);
        list.add(GroupApplyMessage.class);
        list.add(UserStatusChangeMessage.class);
        list.add(SyncHandleMessage.class);
        list.add(SyncHandleConvMessage.class);

        list.add(CallMessage.class);
        list.add(GrpEndCallNtfMessage.class);
        list.add(GrpJoinCallNtfMessage.class);
        list.add(GrpQuitCallNtfMessage.class);

        list.add(GroupNoteMessage.class);

        list.add(GrpCompleteBacklogMessage.class);
        list.add(GrpSetBacklogMessage.class);
        list.add(GrpCancelBacklogMessage.class);

        list.add(MergeMessage.class);

        list.add(NewsMessage.class);
        list.add(MeetingNoticeMessage.class);
        list.add(SpecialNoticeMessage.class);

        RCIMWrapperEngine.getInstance().messageContentClassList = list;
    }
}
