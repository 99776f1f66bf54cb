// Stand-in for RongCloud IMLib's Conversation (a chat service, not served): the conversation types used in rong:// URIs.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE, GROUP, DISCUSSION, SYSTEM;

        public String getName() {
            return name().toLowerCase();
        }
    }
}
