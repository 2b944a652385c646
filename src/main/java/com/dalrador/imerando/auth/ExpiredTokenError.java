/*
 * TokenError with the fixed code expiredToken, raised for an OAuthException.
 */
package com.dalrador.imerando.auth;

public class ExpiredTokenError extends TokenError {

    public ExpiredTokenError() {
        super("expiredToken");
    }

}
