/*
 * Checks HttpSupport's matching of a URL's host against a cookie domain, and checks that
 * ProxyFactory bypasses a configured proxy for loopback hosts while sending other hosts through
 * it.
 */
package com.elridor.core.support.java;

import com.elridor.core.support.proxy.ProxyFactory;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.junit.Assert;
import org.junit.Test;

public class TestHttpSupport {

	@Test(timeout = 10000)
	public void urlMatchesCookieDomain() {
		// A domain with a leading dot is expected to match both a subdomain and the bare host.
		Assert.assertTrue(HttpSupport.urlMatchesDomain("https://www.example.com/", ".example.com", true, false));
		Assert.assertTrue(HttpSupport.urlMatchesDomain("https://example.com/", ".example.com", true, false));
		// Colons in the path or query must not be read as a port separator, or the host taken from
		// these URLs would be wrong.
		Assert.assertTrue(HttpSupport.urlMatchesDomain("https://example.com/a:b", "example.com", true, false));
		Assert.assertTrue(HttpSupport.urlMatchesDomain("https://example.com/p?t=10:30", "example.com", true, false));
		Assert.assertTrue(HttpSupport.urlMatchesDomain("http://a:8080/", "a", true, false));
		Assert.assertFalse(HttpSupport.urlMatchesDomain("https://notexample.com/", "example.com", true, false));
		// A host that merely contains the domain must not match, so the match has to end at the
		// host's last label.
		Assert.assertFalse(HttpSupport.urlMatchesDomain("https://example.com.evil.org/", ".example.com", true, false));
	}

	@Test(timeout = 10000)
	public void loopbackNeverGoesThroughTheProxy() {
		// System properties are JVM-wide, so the finally block clears them; otherwise later tests
		// in the same JVM would still see this proxy.
		System.setProperty(HttpSupport.PROVAR_HTTP_PROXY_HOST, "127.0.0.2");
		System.setProperty(HttpSupport.PROVAR_HTTP_PROXY_PORT, "3128");
		try {
			Assert.assertEquals(Proxy.NO_PROXY, ProxyFactory.getInstance().getProxy(null, "http://127.0.0.1:8080/x"));
			Assert.assertEquals(Proxy.NO_PROXY, ProxyFactory.getInstance().getProxy(null, "https://localhost/x"));
			Proxy proxy = ProxyFactory.getInstance().getProxy(null, "http://example.com/x");
			Assert.assertEquals(Proxy.Type.HTTP, proxy.type());
			// The port of the returned proxy comes from the port property set above.
			Assert.assertEquals(3128, ((InetSocketAddress) proxy.address()).getPort());
		} finally {
			System.clearProperty(HttpSupport.PROVAR_HTTP_PROXY_HOST);
			System.clearProperty(HttpSupport.PROVAR_HTTP_PROXY_PORT);
		}
	}
}
