// Stand-in for the Easemob SDK 2.x: listener of video call states (driven by EMChatManager).
package com.easemob.chat;

public interface EMCallStateChangeListener {
    enum CallState {CONNECTING, CONNECTED, ACCEPTED, DISCONNNECTED}

    /** Why a call ended; a plain hang-up carries no error (null). */
    enum CallError {REJECTED, ERROR_TRANSPORT, ERROR_INAVAILABLE, ERROR_BUSY, ERROR_NORESPONSE}

    void onCallStateChanged(CallState callState, CallError error);
}
