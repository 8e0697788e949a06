/*
 * Stand-in for the RongCloud IM SDK, written for this project; not the vendor's code.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * 讨论组通知：操作人 id 和扩展信息。
 */
public class DiscussionNotificationMessage extends MessageContent {
    private String operator;
    private String extension;

    public static DiscussionNotificationMessage obtain(String operator, String extension) {
        DiscussionNotificationMessage message = new DiscussionNotificationMessage();
        message.operator = operator;
        message.extension = extension;
        return message;
    }

    public String getOperator() {
        return operator;
    }

    public String getExtension() {
        return extension;
    }
}
