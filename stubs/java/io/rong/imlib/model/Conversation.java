/*
 * Stand-in for the RongCloud IM SDK, written for this project; not the vendor's code.
 */
package io.rong.imlib.model;

/**
 * 会话。只保留项目用到的会话类型。
 */
public class Conversation {

    /**
     * 会话类型。getName() 是 rong:// Uri 里用的小写名字（如 "private"），toString() 是枚举名（如 "PRIVATE"）。
     */
    public enum ConversationType {
        PRIVATE("private"), DISCUSSION("discussion"), GROUP("group"), SYSTEM("system"),
        PUBLIC_SERVICE("public_service"), APP_PUBLIC_SERVICE("app_public_service");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
