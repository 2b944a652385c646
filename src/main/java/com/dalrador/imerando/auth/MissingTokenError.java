/*
 * TokenError with the fixed code missingToken, used when a Graph request fails without a
 * FacebookRequestError.
 */
package com.dalrador.imerando.auth;

public class MissingTokenError extends TokenError {

    public MissingTokenError() {
        super("missingToken");
    }

}
