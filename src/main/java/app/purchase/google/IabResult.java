/*
 * Wraps a billing response code with a readable message, and only code 0 counts as success. A null
 * or blank message is replaced by the helper's description of the code; otherwise that description
 * is appended in parentheses.
 */
package app.purchase.google;

import com.dorrovo.v3x.iab.google.IabHelper;

public class IabResult {
    public int responseCode;
    public String message;

    public IabResult(int response, String message) {
        responseCode = response;
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(response);
        } else {
            this.message = message + " (response: " + IabHelper.getResponseDesc(response) +
                    ")";
        }
    }

    public String getMessage() {
        return message;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public String toString() {
        return "IabResult: " + getMessage();
    }
}
