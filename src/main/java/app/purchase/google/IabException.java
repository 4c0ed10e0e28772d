/*
 * Checked exception carrying an IabResult. Every constructor chains to the last one, which takes
 * the exception message from the result and keeps the result for getResult.
 */
package app.purchase.google;

public class IabException extends Exception {
    public static final long serialVersionUID = -3807548500114191496L;

    public IabResult result;
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }
    public IabResult getResult() { return result; }
}
