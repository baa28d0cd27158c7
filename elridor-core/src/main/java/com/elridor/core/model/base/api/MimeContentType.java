package com.elridor.core.model.base.api;

/**
 * The content types a test step can send, by name, with their MIME type.
 */
public enum MimeContentType {
	Text("text/plain"),
	JSON("application/json"),
	XML("application/xml"),
	FormUrlEncoded("application/x-www-form-urlencoded"),
	Binary("application/octet-stream");

	private String contentTypeCode;

	MimeContentType(String contentTypeCode) {
		this.contentTypeCode = contentTypeCode;
	}

	public String getContentTypeCode() {
		return contentTypeCode;
	}
}
