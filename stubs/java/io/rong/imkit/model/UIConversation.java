/*
 * Stand-in for the RongCloud IM SDK, written for this project; not the vendor's code.
 */
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * 会话列表中的一项：会话类型、目标 id、标题、最后一条消息的内容、未读数。
 */
public class UIConversation {
    private Conversation.ConversationType conversationType;
    private String conversationTargetId;
    private String uiConversationTitle;
    private MessageContent messageContent;
    private int unReadMessageCount;

    /** 由会话的最后一条消息生成，标题为空。 */
    public static UIConversation obtain(Message message) {
        UIConversation conversation = new UIConversation();
        conversation.conversationType = message.getConversationType();
        conversation.conversationTargetId = message.getTargetId();
        conversation.messageContent = message.getContent();
        return conversation;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return conversationTargetId;
    }

    public String getUIConversationTitle() {
        return uiConversationTitle;
    }

    public void setUIConversationTitle(String title) {
        this.uiConversationTitle = title;
    }

    public MessageContent getMessageContent() {
        return messageContent;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public void setUnReadMessageCount(int count) {
        this.unReadMessageCount = count;
    }
}
