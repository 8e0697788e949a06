/*
 * Stand-in for the RongCloud IM SDK, written for this project; not the vendor's code.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * 联系人（好友/社团）通知：操作名（如 "fagree"、"gagree"）、发起人、接收人、提示文字。
 */
public class ContactNotificationMessage extends MessageContent {
    private String operation;
    private String message;

    public static ContactNotificationMessage obtain(String operation, String sourceUserId, String targetUserId, String message) {
        ContactNotificationMessage content = new ContactNotificationMessage();
        content.operation = operation;
        content.message = message;
        return content;
    }

    public String getOperation() {
        return operation;
    }

    public String getMessage() {
        return message;
    }
}
