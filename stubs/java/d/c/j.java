// Stand-in for the Facebook SDK's error, under the name the app's code calls.
package d.c;

public class j extends RuntimeException {
    public j(String message) {
        super(message);
    }
}
