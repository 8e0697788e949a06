/*
 * Stand-in for the RongCloud IM SDK, written for this project; not the vendor's code.
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

/**
 * 语音消息。本替身不收发语音，所以没有音频 Uri。
 */
public class VoiceMessage extends MessageContent {

    public Uri getUri() {
        return null;
    }
}
