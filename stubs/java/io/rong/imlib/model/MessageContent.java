/*
 * Stand-in for the RongCloud IM SDK, written for this project; not the vendor's code.
 */
package io.rong.imlib.model;

import java.io.Serializable;

/**
 * 消息内容的基类。Serializable，这样 Message 可以整个放进 Intent。
 */
public abstract class MessageContent implements Serializable {
}
