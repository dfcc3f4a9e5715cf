/* Stand-in for Google Play services' GoogleSignInOptions (not served here): the requested scopes. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    /**
     * Holds only the openid scope; the Play services DEFAULT_SIGN_IN also requests profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestScopes(new Scope("openid")).build();
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new Builder().requestScopes(new Scope("games_lite")).build();

    private final Set<String> scopes;

    GoogleSignInOptions(Set<String> scopes) {
        this.scopes = scopes;
    }

    @Override
    public String toString() {
        return scopes.toString();
    }

    public static final class Builder {
        private final Set<String> scopes = new LinkedHashSet<String>();

        Builder() {}

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
        }

        public Builder requestProfile() {
            scopes.add("profile");
            return this;
        }

        public Builder requestEmail() {
            scopes.add("email");
            return this;
        }

        /**
         * Kept as an "audience:" scope; Play services keeps the client id apart from the scopes.
         */
        public Builder requestIdToken(String serverClientId) {
            scopes.add("audience:" + serverClientId);
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope.toString());
            for (Scope s : more) {
                scopes.add(s.toString());
            }
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new LinkedHashSet<String>(scopes));
        }
    }
}
