// Stand-in for RongCloud IMLib (a chat service, not served): the connect callback types io.rong.imkit.RongIM answers through.
package io.rong.imlib;

public class RongIMClient {
    public interface ConnectCallback {
        void onTokenIncorrect();

        void onSuccess(String userId);

        void onError(ErrorCode errorCode);
    }

    public enum ErrorCode {
    }
}
