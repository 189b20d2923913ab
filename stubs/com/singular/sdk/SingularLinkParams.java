// Stand-in for the Singular SDK's resolved link: its deep link (the "_dl" parameter, else the link
// itself) and its query parameters.
package com.singular.sdk;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class SingularLinkParams {
    private final Uri link;

    SingularLinkParams(Uri link) {
        this.link = link;
    }

    public String getDeeplink() {
        String deepLink = link.getQueryParameter("_dl");
        return deepLink != null ? deepLink : link.toString();
    }

    public Map<String, String> getUrlParameters() {
        Map<String, String> params = new HashMap<>();
        for (String name : link.getQueryParameterNames()) {
            params.put(name, link.getQueryParameter(name));
        }
        return params;
    }
}
