/*
 * Helpers for outgoing HTTP(S): reading response text, URL-encoding, writing multipart/form-data
 * parts, filtering cookies by domain, and building connections or Apache HttpClient builders. The
 * connection and builder factories ask ProxyFactory for a proxy for the target URL and use it only
 * when it has an address. Both the HttpsURLConnection default and HttpClientBuilder setups install
 * a TLS SSLContext. Some methods change JVM-wide state: getProxyInfo replaces the default
 * Authenticator, and installTrustAllCertsTrustManagerForHttpsURLConnection replaces the default
 * HTTPS socket factory.
 */
package com.elridor.core.support.java;

import com.elridor.core.model.base.api.IRuntimeConfiguration;
import com.elridor.core.model.base.api.exceptions.TestError;
import com.elridor.core.support.proxy.ProxyFactory;
import com.elridor.core.support.proxy.ProxySupport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;

public class HttpSupport {

    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * http.proxyHost/http.proxyPort are the JVM's standard proxy properties. Each is paired with a
     * com.elridor.* key for the same setting.
     */
    public static final String HTTP_PROXY_HOST = "http.proxyHost";
    /**
     * The com.elridor.* proxy host key, paired with http.proxyHost.
     */
    public static final String PROVAR_HTTP_PROXY_HOST = "com.elridor.proxy.host";
    public static final String HTTP_PROXY_PORT = "http.proxyPort";
    public static final String PROVAR_HTTP_PROXY_PORT = "com.elridor.proxy.port";

    public static final String PROXY_USER = "com.elridor.proxy.user";
    public static final String PROXY_PASSWORD = "com.elridor.proxy.password";

    /**
     * The two keys above with underscores in place of dots.
     */
    public static final String PROXY_USER_WITH_US = "com_elridor_proxy_user";
    public static final String PROXY_PASSWORD_WITH_US = "com_elridor_proxy_password";
    /**
     * socksProxyHost/socksProxyPort are the JVM's standard SOCKS properties. Each is paired with a
     * com.elridor.* key.
     */
    public static final String SOCKS_PROXY_HOST = "socksProxyHost";
    public static final String PROVAR_SOCKS_PROXY_HOST = "com.elridor.socks.proxy.host";
    public static final String SOCKS_PROXY_PORT = "socksProxyPort";
    public static final String PROVAR_SOCKS_PROXY_PORT = "com.elridor.socks.proxy.port";

    /**
     * Lines are read with the platform default charset and joined with no separator, so line
     * breaks are dropped: "a\nb\r\nc" comes back as "abc". Closing the reader in finally also
     * closes the given stream.
     */
    public static String readAsText(final InputStream inputStream) throws Exception {
        BufferedReader reader = null;
        final StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        return builder.toString();
    }

    public static String urlEncode(final String text) {
        // Null and empty input both give "" rather than an exception.
        if (StringUtils.isEmpty(text)) {
            return "";
        } else {
            try {
                // Form encoding: a space becomes '+' and '/' becomes %2F.
                return URLEncoder.encode(text, UTF8.name());
            } catch (final UnsupportedEncodingException ex) {
                throw new TestError(HttpSupport.class, "urlEncode", "UnsupportedEncodingException", "Error encoding URL component.  Message: {1}.", MessageSupport.getExceptionClassesAndMessages(ex));
            }
        }
    }

    /**
     * Write an additional text part in multi-part HTTP upload.
     *
     * @throws IOException
     */
    public static void writeMultipartPart( final OutputStreamWriter writer, final String boundary, final String paramName, final String contentType, final String paramValue) throws IOException {
        // Each call writes one part: the boundary line, headers, a blank line, then the value and
        // CRLF. The closing "--boundary--" line is never written here, so the caller writes it
        // after the last part.
        writer.write("--"+boundary+"\r\n");
        writer.write("Content-Disposition: form-data; name=\""+paramName+"\";"+"\r\n");
        writer.write("Content-Type: "+contentType+"\r\n");
        writer.write("\r\n");
        writer.write(paramValue);
        writer.write("\r\n");
    }
    
    /**
     * Write an additional binary part in multi-part HTTP upload; the data goes straight to the output stream.
     *
     * @throws IOException
     */
    public static void writeMultipartPart(final OutputStream outputStream, final OutputStreamWriter writer, final String boundary, final String paramName, final String contentType, final String fileName, final byte[] paramValue) throws IOException {
        writer.write("--"+boundary+"\r\n");
        String disposition="Content-Disposition: form-data";
		// The name and filename attributes are left out when null, e.g. name "file" and fileName
		// null give: Content-Disposition: form-data; name="file".
		disposition += paramName==null ? "" : "; name=\""+paramName+"\"";
		disposition += fileName==null ? "" : "; filename=\""+fileName+"\"";
		disposition += "\r\n";
        writer.write(disposition);
        writer.write("Content-Type: "+contentType+"\r\n");
        writer.write("\r\n");
        // The headers sit in the writer's buffer, so they must be flushed before the raw bytes go
        // to the same stream; otherwise the bytes would land ahead of the headers. The trailing
        // CRLF stays buffered until the caller flushes again.
        writer.flush();
        outputStream.write(paramValue);
        writer.write("\r\n");
    }

    public static Map<String, String> extractCookieMapForRequestUrl(String requestUrl, Set<HttpCookie> cookies) {
        // Fills a new HashMap.
        return appendCookieMapForRequestUrl(new HashMap<String,String>(), requestUrl, cookies);
    }

    public static Map<String, String> appendCookieMapForRequestUrl(Map<String, String> cookieMap, String requestUrl, Set<HttpCookie> cookies) {
        // Adds matching cookies to the given map, changes it in place, and returns it. A later
        // cookie with the same name overwrites an earlier one. The URL is matched with hasScheme
        // true.
        for (HttpCookie cookie: cookies) {
        	// Some cookies have a null value for their domain!
            if (cookie.getDomain() != null &&
            	urlMatchesDomain(requestUrl,cookie.getDomain(),true,false)) {
            	// Accept the cookie.
                cookieMap.put(cookie.getName(), cookie.getValue());
            }
        }
        return cookieMap;
    }

    /**
     * Return true if a URL matches a domain name supplied in a cookie.
     */
    public static boolean urlMatchesDomain(String url, String domain, boolean hasScheme, boolean doesntNeedToEndWithDomain) {
    	if (url==null || domain==null) {
    		return false;
    	}
    	url = url.toLowerCase();
    	domain = domain.toLowerCase();
        // The host ends at the first port, path, query or fragment delimiter after the scheme.
        int start = hasScheme ? url.indexOf("://") + 3 : 0;
        int i = StringUtils.indexOfAny(url.substring(start), ':', '/', '?', '#');
        if (i >= 0) {
            i += start;
        }
        String urlHost = url;
        if (i >= 0) {
            urlHost = url.substring(0,i);
        }
        String alias = domain;
        if (domain.startsWith(".")) {
        	alias = domain.substring(1,domain.length());
        }
        if (!doesntNeedToEndWithDomain && !urlHost.endsWith(domain) && !urlHost.endsWith(alias)) {
            // The current domain doesn't end with the requested domain.
            return false;
        }
        // In contains mode only the full domain is searched for, not the alias.
        if (doesntNeedToEndWithDomain && !urlHost.contains(domain)) {
            // The current domain doesn't contain the requested domain AT ALL.
            return false;
        }
        // The full domain is tried first; the alias is searched only when the full domain is
        // missing and the two differ.
        i = urlHost.indexOf(domain);
        if (i < 0 && !StringSupport.equals(domain, alias)) {
            i = urlHost.indexOf(alias);
        }
        // A match that starts with its own '.' is already on a label boundary.
        if (i>0 && urlHost.charAt(i) != '.') {
        	char c = urlHost.charAt(i-1);
        	if (c != '.' && c != '/') {
        		// The domain doesn't start with / or a . - yet there is content before the first / or . - this isn't a match.
        		return false;
        	}
        }
        return true;
    }

	/**
	 * Builds a Cookie header value in map iteration order. {a=1, b=null} gives "a=1; b": a null
	 * value leaves the bare name.
	 */
	public static String makeCookie(Map<String, String> cookies) {
		if (cookies == null) {
			return "";
		}
		final StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> cookieEntry : cookies.entrySet()) {
			if (builder.length() > 0) {
				builder.append("; ");
			}
			builder.append(cookieEntry.getKey());
			if (cookieEntry.getValue() != null) {
				builder.append('=').append(cookieEntry.getValue());
			}
		}
		return builder.toString();
	}

    private static SSLContext getSslContextForTrustAllCertsTrustManager() {
    	// Certificate validation uses the platform's default trust managers, which requires:
    	// 1.SSLContext instance
    	// 2.override the default SSLContext
    	try {
    	    SSLContext sc = SSLContext.getInstance("TLS");
    	    // Null key and trust managers make init use the platform defaults.
    	    sc.init(null, null, new SecureRandom());
    	    return sc;
    	} catch (Exception ignore) {
    	} 
    	return null;
    }

    public static void installTrustAllCertsTrustManagerForHttpsURLConnection() {
    	SSLContext sc = getSslContextForTrustAllCertsTrustManager();
    	if (sc==null) {
    		return;
    	}
        // for javax.net.ssl.HttpsURLConnection
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }

    public static void installTrustAllCertsTrustManagerForHttpClientBuilder(HttpClientBuilder clientbuilder) {
    	SSLContext sc = getSslContextForTrustAllCertsTrustManager();
    	if(sc==null) {
    		return;
    	}
    	// for HttpClientBuilder
    	clientbuilder.setSslcontext(getSslContextForTrustAllCertsTrustManager());
    }

    public static Proxy getProxyInfo(final Proxy.Type type, final String host, final int port, String proxyUser, String proxyPassword) {
		// InetSocketAddress tries to resolve the host name when it is built.
		final Proxy proxy = new Proxy(type, new InetSocketAddress(host, port));
		if(!StringUtils.isEmpty(proxyUser)) {
			Authenticator authenticator = new Authenticator() {     
				public PasswordAuthentication getPasswordAuthentication() {                        
					return (new PasswordAuthentication(proxyUser, proxyPassword.toCharArray()));
                }
			};
			// The default Authenticator is JVM-wide, so these credentials answer every later
			// authentication challenge in the process, not only ones from this proxy.
			Authenticator.setDefault(authenticator);
		}

    	return proxy;
    }
    
    public static String urlEncode(String url, boolean isForAHrefLink) {
    	try {
			String encoded = URLEncoder.encode(url, "UTF-8");
			if (isForAHrefLink) {
				// Don't change slashes - just alter the rest.
				encoded = encoded.replace("%2F","/");
			}
			return encoded;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("UTF-8 encoding is not supported.",e);
		}
    }

	public static HttpURLConnection getHttpURLConnectionWithProxy(IRuntimeConfiguration rc, 
			String webUrl) throws MalformedURLException, IOException {
		URL url = new URL(webUrl);
		HttpURLConnection httpURLConnection;
		Proxy proxy = ProxyFactory.getInstance().getProxy(rc, webUrl);
		// A proxy with no address, such as Proxy.NO_PROXY, is handled like no proxy, and the
		// connection opens directly. openConnection does not connect yet, so the caller can still
		// set request properties.
		if (proxy == null || proxy.address() == null) {
			httpURLConnection = (HttpURLConnection) url.openConnection();
		} else {
			httpURLConnection = (HttpURLConnection) url.openConnection(proxy);
		}
		return httpURLConnection;
	}

	public static HttpURLConnection getHttpURLConnectionWithProxyAndAuthorization(IRuntimeConfiguration rc, 
			String webUrl, String userName, String password) throws MalformedURLException, IOException {
        HttpURLConnection httpURLConnection = getHttpURLConnectionWithProxy(rc, webUrl);
        String authString = userName + ":" + password;
        // The header carries the Base64 of "user:password" in the platform default charset: user
        // "a" and password "b" give "Basic YTpi".
        httpURLConnection.setRequestProperty("Authorization", "Basic " + new String(Base64.encodeBase64(authString.getBytes())));
		return httpURLConnection;
	}
	

	public static HttpClientBuilder createHttpClientBuilder(String targetUrl) {
		return createHttpClientBuilder(null, targetUrl);
	}

	public static HttpClientBuilder createHttpClientBuilder(String proxyUrl, String targetUrl) {
		HttpClientBuilder builder;
		builder = HttpClientBuilder.create()
		        .setDefaultRequestConfig(RequestConfig.custom().setCookieSpec("standard").build())
		        ;

		// A null proxyUrl means asking ProxyFactory, with no runtime configuration. An empty
		// string means no proxy at all and skips the lookup. Any other value is parsed as the
		// proxy.
		if (proxyUrl==null) {
			Proxy proxy = ProxyFactory.getInstance().getProxy(null, targetUrl);
			if (proxy!=null && proxy.address()!=null) {
				try {
					InetSocketAddress inetSocketAddress = (InetSocketAddress) proxy.address();
					InetAddress inetAddress = inetSocketAddress.getAddress();
					HttpHost proxyHost = null;
					// The resolved address is used when there is one; an unresolved address falls
					// back to its host string.
					if (inetAddress!=null) {
						proxyHost = new HttpHost(inetAddress,inetSocketAddress.getPort());
					} else {
						proxyHost = new HttpHost(inetSocketAddress.getHostString(),inetSocketAddress.getPort());
					}
					builder.setProxy(proxyHost);
					String userName = ProxySupport.getProxyUseName();
					String pwd = ProxySupport.getProxyPassword();
					CredentialsProvider credsProvider = new BasicCredentialsProvider();
                    // Null proxy credentials become empty strings. They apply only to the proxy
                    // host's auth scope.
                    UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(null!=userName?userName:"", null!=pwd?pwd:"");
                    credsProvider.setCredentials(new AuthScope(proxyHost), credentials);
                    
					builder.setDefaultCredentialsProvider(credsProvider);
				}catch (Exception e) {/*ignore*/}
			}
		}else {
			if (!StringUtils.isEmpty(proxyUrl)) {
				HttpHost proxyHost = createHttpHostFromGivenUrl(proxyUrl);
				builder.setProxy(proxyHost);
			}
		}
		
		// Runs for every builder returned, whichever proxy branch was taken.
		installTrustAllCertsTrustManagerForHttpClientBuilder(builder);
		return builder;
	}
	
	/**
	 * Creates the HttpHost instance for the given proxy url, or null if the url is empty.
	 */
	public static HttpHost createHttpHostFromGivenUrl(String proxyUrl) {
		if(StringUtils.isEmpty(proxyUrl)) {
			return null;
		}
		return HttpHost.create(proxyUrl);
	}
	
	public static HttpsURLConnection getHttpsURLConnectionWithProxy(IRuntimeConfiguration rc, 
			String webUrl) throws MalformedURLException, IOException {
		URL url = new URL(webUrl);
		HttpsURLConnection httpsURLConnection;
		Proxy proxy = ProxyFactory.getInstance().getProxy(rc, webUrl);
		if (proxy == null || proxy.address() == null) {
			// The cast needs an https URL. An http URL gives a plain HttpURLConnection, and the
			// cast then throws ClassCastException.
			httpsURLConnection = (HttpsURLConnection) url.openConnection();
		} else {
			httpsURLConnection = (HttpsURLConnection) url.openConnection(proxy);
		}
		return httpsURLConnection;
	}
}
