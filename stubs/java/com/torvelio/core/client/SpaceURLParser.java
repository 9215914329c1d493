/* Stand-in for the space API's space URL parser (not served by any registry); written from its callers. */
package com.torvelio.core.client;

import java.net.MalformedURLException;
import java.util.Properties;

public class SpaceURLParser {

    /** Parses the forms described in SpaceURL; protocols jini, java and rmi. */
    public static SpaceURL parseURL(String url) throws MalformedURLException {
        if (url == null)
            throw new MalformedURLException("No space URL");
        String s = url.trim();
        int sep = s.indexOf("://");
        if (sep <= 0)
            throw new MalformedURLException("Missing protocol in space URL: " + url);
        String protocol = s.substring(0, sep + 1).toLowerCase();
        if (!protocol.equals("jini:") && !protocol.equals("java:") && !protocol.equals("rmi:"))
            throw new MalformedURLException("Unknown protocol in space URL: " + url);
        String rest = s.substring(sep + 3);
        Properties props = new Properties();
        int q = rest.indexOf('?');
        if (q >= 0) {
            for (String pair : rest.substring(q + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].length() > 0)
                    props.setProperty(kv[0].toLowerCase(), kv.length > 1 ? kv[1] : "");
            }
            rest = rest.substring(0, q);
        }
        String[] parts = rest.split("/");
        if (parts.length < 2 || parts.length > 3 || parts[0].length() == 0 || parts[1].length() == 0)
            throw new MalformedURLException("Expected " + protocol + "//host/container[/space] in: " + url);
        String spaceName = parts.length == 3 && parts[2].length() > 0 ? parts[2] : null;
        return new SpaceURL(s, protocol, parts[0], parts[1], spaceName, props);
    }
}
