/* Stand-in for Facebook's FacebookAuthorizationException (not served here). */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
