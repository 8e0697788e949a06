/*
 * Stand-in for the RongCloud IM SDK, written for this project; not the vendor's code.
 */
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

/**
 * 会话列表中的一项：目标 id、标题、最后一条消息的内容、未读数。本替身没有会话，所以各项都是空的。
 */
public class UIConversation {

    public String getConversationTargetId() {
        return null;
    }

    public String getUIConversationTitle() {
        return null;
    }

    public MessageContent getMessageContent() {
        return null;
    }

    public int getUnReadMessageCount() {
        return 0;
    }
}
