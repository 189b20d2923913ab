// Stand-in for the Singular SDK's start configuration: keeps what it is given.
package com.singular.sdk;

import android.content.Intent;

public class SingularConfig {
    public final String apiKey;
    public final String secret;
    public SingularUserDetails userDetails;
    Intent intent;
    SingularLinkHandler linkHandler;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }

    public SingularConfig withSingularLink(Intent intent, SingularLinkHandler handler) {
        this.intent = intent;
        this.linkHandler = handler;
        return this;
    }

    @Override
    public String toString() {
        return "SingularConfig{" + apiKey + ", " + intent + "}";
    }
}
