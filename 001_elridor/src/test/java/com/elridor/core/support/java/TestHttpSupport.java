package com.elridor.core.support.java;

import com.elridor.core.support.proxy.ProxyFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.junit.Assert;
import org.junit.Test;

public class TestHttpSupport {

	@Test(timeout = 10000)
	public void multipartBodyIsReadByAStandardParser() throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		OutputStreamWriter writer = new OutputStreamWriter(body, HttpSupport.UTF8);
		HttpSupport.writeMultipartPart(writer, "***", "entity_document", "application/json", "{\"a\":1}");
		HttpSupport.writeMultipartPart(body, writer, "***", "file", "application/octet-stream", "f.bin", new byte[] { 0, 1, 2, (byte) 255 });
		writer.write("--***--\r\n");
		writer.flush();
		byte[] bytes = body.toByteArray();

		Map<String, List<FileItem>> items = new FileUpload(new DiskFileItemFactory()).parseParameterMap(new RequestContext() {
			public String getCharacterEncoding() { return "UTF-8"; }
			public String getContentType() { return "multipart/form-data; boundary=***"; }
			public int getContentLength() { return bytes.length; }
			public InputStream getInputStream() { return new ByteArrayInputStream(bytes); }
		});
		Assert.assertEquals(2, items.size());
		FileItem text = items.get("entity_document").get(0);
		Assert.assertEquals("application/json", text.getContentType());
		Assert.assertEquals("{\"a\":1}", text.getString("UTF-8"));
		FileItem file = items.get("file").get(0);
		Assert.assertEquals("f.bin", file.getName());
		Assert.assertArrayEquals(new byte[] { 0, 1, 2, (byte) 255 }, file.get());
	}

	@Test
	public void urlMatchesCookieDomain() {
		Assert.assertTrue(HttpSupport.urlMatchesDomain("https://www.example.com/", ".example.com", true, false));
		Assert.assertTrue(HttpSupport.urlMatchesDomain("https://example.com/", ".example.com", true, false));
		Assert.assertTrue(HttpSupport.urlMatchesDomain("https://example.com/a:b", "example.com", true, false));
		Assert.assertTrue(HttpSupport.urlMatchesDomain("https://example.com/p?t=10:30", "example.com", true, false));
		Assert.assertTrue(HttpSupport.urlMatchesDomain("http://a:8080/", "a", true, false));
		Assert.assertFalse(HttpSupport.urlMatchesDomain("https://notexample.com/", "example.com", true, false));
		Assert.assertFalse(HttpSupport.urlMatchesDomain("https://example.com.evil.org/", ".example.com", true, false));
	}

	@Test
	public void loopbackNeverGoesThroughTheProxy() {
		System.setProperty(HttpSupport.PROVAR_HTTP_PROXY_HOST, "127.0.0.2");
		System.setProperty(HttpSupport.PROVAR_HTTP_PROXY_PORT, "3128");
		try {
			Assert.assertEquals(Proxy.NO_PROXY, ProxyFactory.getInstance().getProxy(null, "http://127.0.0.1:8080/x"));
			Assert.assertEquals(Proxy.NO_PROXY, ProxyFactory.getInstance().getProxy(null, "https://localhost/x"));
			Proxy proxy = ProxyFactory.getInstance().getProxy(null, "http://example.com/x");
			Assert.assertEquals(Proxy.Type.HTTP, proxy.type());
			Assert.assertEquals(3128, ((InetSocketAddress) proxy.address()).getPort());
		} finally {
			System.clearProperty(HttpSupport.PROVAR_HTTP_PROXY_HOST);
			System.clearProperty(HttpSupport.PROVAR_HTTP_PROXY_PORT);
		}
	}
}
