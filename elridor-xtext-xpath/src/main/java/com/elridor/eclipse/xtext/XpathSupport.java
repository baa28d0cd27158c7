package com.elridor.eclipse.xtext;

import com.google.inject.Injector;
import com.elridor.core.support.java.StringSupport;
import com.elridor.core.testapi.annotations.Operator;
import com.elridor.eclipse.xtext.xpath.BinaryOp;
import com.elridor.eclipse.xtext.xpath.FunctionCall;
import com.elridor.eclipse.xtext.xpath.Node;
import com.elridor.eclipse.xtext.xpath.UnaryOp;
import com.elridor.eclipse.xtext.xpath.XpathQuery;

import java.io.StringReader;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.parser.IParseResult;
import org.eclipse.xtext.parser.IParser;

public class XpathSupport {

	public static IParser xpathParser;
	public static Object xpathParserSync = new Object();
	
	/**
	 * Parses an XPath expression using the Xtext-generated parser.
	 * 
	 * @param xpathString Xpath query string to parse
	 * @return the parse result, which contains the model objects
	 */
	public static IParseResult parse(String xpathString) throws Throwable {
		// Null or empty input gives null rather than a parse result.
		if (xpathString == null || xpathString.isEmpty()) {
			return null;
		}
		IParseResult result;
		// Parse the statement inside a block synchronized on the shared parser lock
		synchronized(xpathParserSync) {
			result = getParser().parse(new StringReader(xpathString));
			// Throw an exception if there were any parse errors
			throwErrors(result);
		}
		return result;
	}
	
	/**
	 * Parses an XPath expression using the Xtext-generated parser.
	 * 
	 * @param xpathString Xpath query string to parse
	 * @return the XPathQuery model object
	 */
	public static XpathQuery parseToModel(String xpathString) throws Throwable {
		if (xpathString == null || xpathString.isEmpty()) {
			return null;
		}
		XpathQuery xpathQuery;
		// Parse the statement inside a block synchronized on the shared parser lock
		synchronized(xpathParserSync) {
			IParseResult result = getParser().parse(new StringReader(xpathString));
			// Throw an exception if there were any parse errors
			throwErrors(result);
			xpathQuery = (XpathQuery) result.getRootASTElement();
		}
		return xpathQuery;
	}
	
	/**
	 * Recursively builds a JSON representation of the node and its children
	 * 
	 * @param toBuilder The string builder to append to
	 * @param node XPath AST node to return details for
	 */
	public static void buildJsonAstTree(StringBuilder toBuilder, INode node) {
		// Start of the object for this node:
		boolean hasElement = node.hasDirectSemanticElement();
		if (hasElement) {
			// Open brace - and any details of the current node
			toBuilder.append("{ \"type\": \"").append(node.getSemanticElement().getClass().getInterfaces()[0].getSimpleName()).append("\"");
			toBuilder.append(", \"offset\": ").append(node.getOffset());;
			toBuilder.append(", \"length\": ").append(node.getLength());;
			// The node text is escaped by Java string rules, which JSON shares, so quotes,
			// backslashes and line breaks in it keep the JSON valid.
			toBuilder.append(", \"text\": \"").append(StringSupport.escapeString(node.getText())).append("\"");
			
			// Properties are written without their section header; the header is inserted here
			// afterwards only if something was appended, so nodes without properties get no empty
			// "properties" object.
			int lengthBeforeProperties = toBuilder.length();
			
			// Append any properties that are specific to this type of node
			appendJsonProperties(toBuilder, node, node.getSemanticElement());
			
			// Insert the preamble of the properties section if any were appended
			if (toBuilder.length() > lengthBeforeProperties) {
				// "properties": { .... }
				toBuilder.insert(lengthBeforeProperties, ", \"properties\": { ");
				
				// End of "properties" section
				toBuilder.append(" }");
			}
		}
		
		// Handles the children:
		if (node instanceof ICompositeNode) {	
			ICompositeNode compositeNode = (ICompositeNode) node;
			if (compositeNode.hasChildren()) {

				// Nodes without a direct semantic element write no object of their own, so their
				// children's output is spliced straight into the enclosing array, keeping the JSON
				// tree to semantic nodes only.
				int lengthBeforeChildren = toBuilder.length();
				
				if (hasElement) {				
					// Start of the children:
					toBuilder.append(", \"children\": [");
				}
			
				// Process the children
				int appendedChildCount = 0;
				for (INode n : compositeNode.getChildren()) {
					int prevLength = toBuilder.length();
					buildJsonAstTree(toBuilder, n);
					
					// If we appended something then add a comma if it's not the first child: 
					if (toBuilder.length() > prevLength && ++appendedChildCount > 1) {
						toBuilder.insert(prevLength, ", ");
					}
				}
				
				if (hasElement) {
					if (appendedChildCount == 0) {
						// Rolls back the ", \"children\": [" opener when no child produced output,
						// so the key is left out rather than written as an empty array.
						toBuilder.setLength(lengthBeforeChildren);
					}
					else {					
						toBuilder.append("]");
					}
				}
			}
		}
		
		if (node.hasDirectSemanticElement()) {
			// End of the object
			toBuilder.append("}");
		}
	}
	
	private static void appendJsonProperties(StringBuilder toBuilder, INode node, EObject semanticElement) {
		if (semanticElement instanceof Node) {		
			Node semanticNode = (Node) semanticElement;
			// Each branch writes its first key without a leading comma, because the caller inserts
			// the ", \"properties\": { " preamble in front of it.
			toBuilder.append("\"tag\": \"").append(semanticNode.getTag()).append("\"");

			if (semanticNode.getAxis() != null) {
				toBuilder.append(", \"axis\": \"").append(semanticNode.getAxis()).append("\"");
			}
			if (semanticNode.getNamespace() != null) {
				toBuilder.append(", \"namespace\": \"").append(semanticNode.getNamespace()).append("\"");
			}
		}
		
		if (semanticElement instanceof FunctionCall) {
			FunctionCall semanticFunctionCall = (FunctionCall) semanticElement;
			toBuilder.append("\"function\": \"").append(semanticFunctionCall.getFunction()).append("\"");
		}
		
		if (semanticElement instanceof BinaryOp) {
			BinaryOp semanticBinaryOp = (BinaryOp) semanticElement;
			toBuilder.append("\"operator\": \"").append(semanticBinaryOp.getOperator()).append("\"");
		}
		
		if (semanticElement instanceof UnaryOp) {
			UnaryOp semanticUnaryOp = (UnaryOp) semanticElement;
			toBuilder.append("\"operator\": \"").append(semanticUnaryOp.getOperator()).append("\"");
		}
	}
	
	private static IParser getParser() {
		// Only called inside synchronized(xpathParserSync), so one thread at a time runs the lazy
		// injector setup.
		if (xpathParser == null) {
			Injector guiceInjector = new XpathStandaloneSetupGenerated().createInjectorAndDoEMFRegistration();
			xpathParser = guiceInjector.getInstance(IParser.class);
		}
		return xpathParser;
	}
	
	/**
	 * Throws an exception if a parse result contains errors.
	 * 
	 * @param result The parse result to check for messages.
	 */
	private static void throwErrors(IParseResult result) throws Exception {
		if (!result.hasSyntaxErrors()) {
			return;
		}
		
		StringBuilder errorBuilder = new StringBuilder();
		
		for (INode error : result.getSyntaxErrors()) {
			if (errorBuilder.length() > 0) {
				errorBuilder.append(", ");
			}
			errorBuilder.append(error.getSyntaxErrorMessage().getMessage());
		}
		// All syntax error messages are joined with ", " into a single exception.
		throw new Exception(errorBuilder.toString());
	}
	
	static public String constructOptionalAttrCondition(String attrName,String attrValue, Operator comparisonOperator){
		
		String optionalXpath="";
		// Returns "" unless the name is non-empty and the value non-null; a null operator throws
		// on the switch. For "id", "x" and Equals the result is " or @id='x'", which starts with "
		// or " so it can be appended to an existing condition.
		if (!StringUtils.isEmpty(attrName)&&(attrValue!=null)){
			switch (comparisonOperator)
			{
			case Equals:
				optionalXpath=new StringBuilder(" or @").append(attrName).append("=").append(StringSupport.escapeAndQuoteLabel(attrValue)).toString();
				break;
			case Contains:
				optionalXpath=new StringBuilder(" or contains(@").append(attrName).append(",").append(StringSupport.escapeAndQuoteLabel(attrValue)).append(")").toString();
				break;
			case StartsWith:
				optionalXpath=new StringBuilder(" or starts-with(@").append(attrName).append(", ").append(StringSupport.escapeAndQuoteLabel(attrValue)).append(")").toString();
				break;
			case EndsWith:
				optionalXpath=new StringBuilder(" or ends-with(@").append(attrName).append(", ").append(StringSupport.escapeAndQuoteLabel(attrValue)).append(")").toString();
				break;
			default:
				break;
			}
		
		}
		return optionalXpath;
	}
}
