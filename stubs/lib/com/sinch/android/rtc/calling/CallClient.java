/*
 * Stand-in for the Sinch calling SDK's CallClient (com.sinch.android.rtc.calling): places the
 * in-process client's calls and finds them again by id, ended ones included. With no network,
 * the callee's id and the headers go nowhere.
 */
package com.sinch.android.rtc.calling;

import java.util.HashMap;
import java.util.Map;

public class CallClient {

    private final Map<String, Call> calls = new HashMap<>();

    public Call callUser(String userId, Map<String, String> headers) {
        Call call = new Call();
        calls.put(call.getCallId(), call);
        call.place();
        return call;
    }

    public Call getCall(String callId) {
        return calls.get(callId);
    }
}
