/*
 * Immutable error holding only a code string, read back through getCode.
 */
package com.dalrador.imerando.auth;

public class TokenError {

    private final String code;

    public TokenError(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

}
