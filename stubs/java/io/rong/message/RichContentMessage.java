/*
 * Stand-in for the RongCloud IM SDK, written for this project; not the vendor's code.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * 图文消息。本替身不收发图文消息，所以没有正文。
 */
public class RichContentMessage extends MessageContent {

    public String getContent() {
        return null;
    }
}
