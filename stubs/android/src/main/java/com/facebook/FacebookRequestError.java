// Stand-in for the Facebook SDK (sign-in service that can't be had here).
package com.facebook;

/** A Graph error: type "OAuthException" (token problems) or "GraphMethodException" (unknown path or id). */
public class FacebookRequestError {

    private final int errorCode;
    private final String errorType;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorType, String errorMessage) {
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // Always shows status 400 here; the SDK shows the response's real status.
        return "{HttpStatus: 400, errorCode: " + errorCode + ", errorType: " + errorType
                + ", errorMessage: " + errorMessage + "}";
    }
}
