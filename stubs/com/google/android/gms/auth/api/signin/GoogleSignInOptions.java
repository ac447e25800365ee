package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the sign-in library's options: which scopes, which server client id and which
 * account details a sign-in asks for.
 */
public class GoogleSignInOptions {
    /**
     * This asks only for the account id, whereas the library's default sign-in also asks for the
     * basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(
            Collections.<Scope>emptyList(), null, false, false, true);

    private final List<Scope> scopes;
    private final String serverClientId;
    private final boolean forceCodeForRefreshToken;
    private final boolean emailRequested;
    private final boolean idRequested;

    private GoogleSignInOptions(List<Scope> scopes, String serverClientId, boolean forceCodeForRefreshToken,
                                boolean emailRequested, boolean idRequested) {
        this.scopes = Collections.unmodifiableList(new ArrayList<Scope>(scopes));
        this.serverClientId = serverClientId;
        this.forceCodeForRefreshToken = forceCodeForRefreshToken;
        this.emailRequested = emailRequested;
        this.idRequested = idRequested;
    }

    public List<Scope> getScopes() {
        return scopes;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public boolean isForceCodeForRefreshToken() {
        return forceCodeForRefreshToken;
    }

    public boolean isEmailRequested() {
        return emailRequested;
    }

    public boolean isIdRequested() {
        return idRequested;
    }

    public static final class Builder {
        private final List<Scope> scopes = new ArrayList<Scope>();
        private String serverClientId;
        private boolean forceCodeForRefreshToken;
        private boolean emailRequested;
        private boolean idRequested;

        public Builder(GoogleSignInOptions base) {
            scopes.addAll(base.scopes);
            serverClientId = base.serverClientId;
            forceCodeForRefreshToken = base.forceCodeForRefreshToken;
            emailRequested = base.emailRequested;
            idRequested = base.idRequested;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            if (!scopes.contains(scope)) {
                scopes.add(scope);
            }
            for (Scope s : more) {
                if (!scopes.contains(s)) {
                    scopes.add(s);
                }
            }
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            return requestServerAuthCode(serverClientId, false);
        }

        /**
         * Any client id is taken here, even an empty one or a second id that differs from one set
         * earlier, whereas the library rejects both.
         */
        public Builder requestServerAuthCode(String serverClientId, boolean forceCodeForRefreshToken) {
            this.serverClientId = serverClientId;
            this.forceCodeForRefreshToken = forceCodeForRefreshToken;
            return this;
        }

        public Builder requestEmail() {
            emailRequested = true;
            return this;
        }

        public Builder requestId() {
            idRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, serverClientId, forceCodeForRefreshToken,
                    emailRequested, idRequested);
        }
    }
}
