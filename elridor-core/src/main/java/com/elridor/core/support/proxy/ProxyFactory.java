package com.elridor.core.support.proxy;

import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.support.java.HttpSupport;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Chooses the proxy for a target URL. Loopback addresses never use a proxy. Otherwise the
 * com.elridor.proxy.host/port (HTTP) or com.elridor.socks.proxy.host/port (SOCKS) system
 * properties win, and then the JVM's own proxy selector (http.proxyHost, socksProxyHost, ...).
 */
public class ProxyFactory {

    private static final ProxyFactory INSTANCE = new ProxyFactory();

    public static ProxyFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Returns Proxy.NO_PROXY when no proxy applies or the URL cannot be parsed. The runtime
     * configuration may be null.
     */
    public Proxy getProxy(IRuntimeConfiguration runtimeConfiguration, String url) {
        URI uri;
        try {
            uri = new URI(url);
        } catch (Exception e) {
            return Proxy.NO_PROXY;
        }
        String host = uri.getHost();
        if (host == null || isLoopback(host)) {
            return Proxy.NO_PROXY;
        }
        Proxy proxy = getConfiguredProxy(Proxy.Type.HTTP, HttpSupport.PROVAR_HTTP_PROXY_HOST, HttpSupport.PROVAR_HTTP_PROXY_PORT);
        if (proxy == null) {
            proxy = getConfiguredProxy(Proxy.Type.SOCKS, HttpSupport.PROVAR_SOCKS_PROXY_HOST, HttpSupport.PROVAR_SOCKS_PROXY_PORT);
        }
        if (proxy != null) {
            return proxy;
        }
        List<Proxy> proxies = ProxySelector.getDefault() == null ? null : ProxySelector.getDefault().select(uri);
        return (proxies == null || proxies.isEmpty()) ? Proxy.NO_PROXY : proxies.get(0);
    }

    private static Proxy getConfiguredProxy(Proxy.Type type, String hostProperty, String portProperty) {
        String proxyHost = System.getProperty(hostProperty);
        if (StringUtils.isEmpty(proxyHost)) {
            return null;
        }
        int port = Integer.parseInt(System.getProperty(portProperty, type == Proxy.Type.HTTP ? "80" : "1080"));
        return HttpSupport.getProxyInfo(type, proxyHost, port, ProxySupport.getProxyUseName(), ProxySupport.getProxyPassword());
    }

    private static boolean isLoopback(String host) {
        return "localhost".equalsIgnoreCase(host) || host.startsWith("127.") || "[::1]".equals(host) || "::1".equals(host);
    }
}
