// Stand-in for the Kuaishou SDK's login request.
package com.kwai.auth.login.kwailogin;

public class KwaiAuthRequest {
    public final String state;
    public final String authMode;
    public final int loginType;

    private KwaiAuthRequest(Builder builder) {
        state = builder.state;
        authMode = builder.authMode;
        loginType = builder.loginType;
    }

    public static class Builder {
        private String state;
        private String authMode;
        private int loginType;

        public Builder setState(String state) {
            this.state = state;
            return this;
        }

        public Builder setAuthMode(String authMode) {
            this.authMode = authMode;
            return this;
        }

        public Builder setLoginType(int loginType) {
            this.loginType = loginType;
            return this;
        }

        public KwaiAuthRequest build() {
            return new KwaiAuthRequest(this);
        }
    }
}
