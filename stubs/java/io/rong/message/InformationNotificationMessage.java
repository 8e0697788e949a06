/*
 * Stand-in for the RongCloud IM SDK, written for this project; not the vendor's code.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * 小灰条提示消息（项目只判断消息是不是这一类）。
 */
public class InformationNotificationMessage extends MessageContent {
}
