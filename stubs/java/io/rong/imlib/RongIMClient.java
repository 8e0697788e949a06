/*
 * Stand-in for the RongCloud IM SDK, written for this project; not the vendor's code.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

/**
 * IM 客户端：这里只放项目用到的回调接口和枚举。连接由 io.rong.imkit.RongIM 完成。
 */
public class RongIMClient {

    /**
     * 连接服务器的回调。
     */
    public static abstract class ConnectCallback {
        /** token 无效（这里：token 为空）。 */
        public abstract void onTokenIncorrect();

        /** 连接成功，参数是当前用户 id。 */
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    /**
     * 错误码。本替身从不连接失败，所以没有列出具体的值。
     */
    public enum ErrorCode {
    }

    /**
     * 接收消息的监听。
     */
    public interface OnReceiveMessageListener {
        /**
         * @param message 收到的消息
         * @param left    剩余未拉取的消息数
         * @return true 表示应用已自行处理
         */
        boolean onReceived(Message message, int left);
    }

    /**
     * 连接状态的监听。
     */
    public interface ConnectionStatusListener {

        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, CONNECTING, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }
}
