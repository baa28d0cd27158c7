package com.elridor.eclipse.chrome.ide.model.message;

/**
 * METHOD_ID is public, so code outside this class can refer to the name.
 */
public class ParseXpathAstRequest extends ChromeIdeRequestImpl {
	public static final String METHOD_ID = "IDE.parseXpathAstRequest";
	
	/**
	 * Specifies the xpath expression whose AST must be constructed
	 */
	private String xpathToParse;
	
	

	public String getXpathToParse() {
		return xpathToParse;
	}

	public void setXpathToParse(String xpathToParse) {
		this.xpathToParse = xpathToParse;
	}

	
}
