// Stand-in for the Facebook SDK (sign-in service that can't be had here): every behaviour signs in the same way.
package com.facebook.login;

public enum LoginBehavior {
    /**
     * The real SDK's LoginBehavior has more values than these two.
     */
    NATIVE_WITH_FALLBACK,
    WEB_ONLY
}
