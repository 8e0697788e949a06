/*
 * Stand-in for the RongCloud IM SDK, written for this project; not the vendor's code.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * 讨论组通知。本替身不收发讨论组通知，所以没有操作人。
 */
public class DiscussionNotificationMessage extends MessageContent {

    public String getOperator() {
        return null;
    }
}
