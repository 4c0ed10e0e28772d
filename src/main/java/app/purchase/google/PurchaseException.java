/*
 * Checked exception for purchase errors that carries only a message.
 */
package app.purchase.google;

public class PurchaseException extends Exception {
    public static final long serialVersionUID = 1L;
    public PurchaseException(String message) {
        super(message);
    }
}
