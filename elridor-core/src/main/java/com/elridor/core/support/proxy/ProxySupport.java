package com.elridor.core.support.proxy;

import com.elridor.core.support.java.HttpSupport;

/**
 * Reads the proxy credentials from the com.elridor.proxy.* system properties, or else from the
 * environment variables of the same names with underscores.
 */
public class ProxySupport {

    public static String getProxyUseName() {
        return System.getProperty(HttpSupport.PROXY_USER, System.getenv(HttpSupport.PROXY_USER_WITH_US));
    }

    public static String getProxyPassword() {
        return System.getProperty(HttpSupport.PROXY_PASSWORD, System.getenv(HttpSupport.PROXY_PASSWORD_WITH_US));
    }
}
