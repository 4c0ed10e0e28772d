// Stand-in for the Facebook SDK's callback manager (made by CallbackManager.Factory.create()): the
// login manager and the share dialog put their receivers here under their request codes, and
// onActivityResult(requestCode, resultCode, data), given the activity's results, hands each result
// on to the receiver of its request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    public interface Receiver {
        void receive(int resultCode, Intent data);
    }

    private final Map<Integer, Receiver> receivers = new HashMap<>();

    public void put(int requestCode, Receiver receiver) {
        receivers.put(requestCode, receiver);
    }

    /**
     * The SDK's returns whether a callback handled it; this returns nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Receiver receiver = receivers.get(requestCode);
        if (receiver != null) {
            receiver.receive(resultCode, data);
        }
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
