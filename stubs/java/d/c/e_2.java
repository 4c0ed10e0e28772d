// Stand-in for the Facebook SDK's callback manager (made by e_2.a_2.a()): the login manager and the
// share dialog put their receivers here under their request codes, and a(requestCode, resultCode,
// data), given the activity's results, hands each result on to the receiver of its request code.
package d.c;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class e_2 {
    public interface Receiver {
        void receive(int resultCode, Intent data);
    }

    private final Map<Integer, Receiver> receivers = new HashMap<>();

    public void put(int requestCode, Receiver receiver) {
        receivers.put(requestCode, receiver);
    }

    public void a(int requestCode, int resultCode, Intent data) {
        Receiver receiver = receivers.get(requestCode);
        if (receiver != null) {
            receiver.receive(resultCode, data);
        }
    }

    public static class a_2 {
        public static e_2 a() {
            return new e_2();
        }
    }
}
