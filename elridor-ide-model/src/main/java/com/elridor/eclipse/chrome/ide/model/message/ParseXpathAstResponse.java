/*
 * Answers a ParseXpathAstRequest with the AST of its xpath held as one JSON string, stored after
 * the parent constructor receives the method id, the request and true.
 */
package com.elridor.eclipse.chrome.ide.model.message;

public class ParseXpathAstResponse extends ChromeIdeResponseImpl {
	public static final String METHOD_ID = "IDE.parseAstResponse";
	
	/**
	 * Will be encoded as JSON string.
	 */
	private String jsonAstTree;

	
	
	public ParseXpathAstResponse(ParseXpathAstRequest request, String jsonAstTree) {
		super(METHOD_ID, request, true);
		this.jsonAstTree = jsonAstTree;
		
	}

	public String getJsonAstTree() {
		return jsonAstTree;
	}

	public void setJsonAstTree(String jsonAstTree) {
		this.jsonAstTree = jsonAstTree;
	}

	
}
