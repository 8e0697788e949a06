/*
 * Stand-in for the RongCloud IM SDK, written for this project; not the vendor's code.
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

/**
 * 图片消息：缩略图、本地图和服务器上的原图。Uri 以字符串保存，以便序列化。
 */
public class ImageMessage extends MessageContent {
    private String thumUri;
    private String localUri;
    private String remoteUri;

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        ImageMessage message = new ImageMessage();
        message.thumUri = toText(thumUri);
        message.localUri = toText(localUri);
        return message;
    }

    public Uri getThumUri() {
        return toUri(thumUri);
    }

    public Uri getLocalUri() {
        return toUri(localUri);
    }

    public Uri getRemoteUri() {
        return toUri(remoteUri);
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = toText(remoteUri);
    }

    private static String toText(Uri uri) {
        return uri == null ? null : uri.toString();
    }

    private static Uri toUri(String text) {
        return text == null ? null : Uri.parse(text);
    }
}
