/*
 * Serializes parsed expression-language model objects by choosing, for each object type and
 * grammar context, which sequencing method to call. createSequence checks that the object belongs
 * to the TestExpression package, switches on its EClass classifier ID, casts it to the matching
 * interface and calls a sequence_ method. Every one of those methods passes the same context and
 * object to the inherited generic sequencer, so this class only does the routing. Objects from
 * another package, and plain Expression objects in any context other than the ParameterList or
 * Parameter rule, are reported through the error acceptor instead.
 */
package com.elridor.eclipse.xtext.serializer;

import com.google.inject.Inject;
import com.elridor.eclipse.xtext.services.TestExpressionGrammarAccess;
import com.elridor.eclipse.xtext.testExpression.BinaryOpExpression;
import com.elridor.eclipse.xtext.testExpression.BooleanLiteral;
import com.elridor.eclipse.xtext.testExpression.Expression;
import com.elridor.eclipse.xtext.testExpression.FilteredVariableAccess;
import com.elridor.eclipse.xtext.testExpression.FreeText;
import com.elridor.eclipse.xtext.testExpression.FunctionCall;
import com.elridor.eclipse.xtext.testExpression.IntegerLiteral;
import com.elridor.eclipse.xtext.testExpression.NullLiteral;
import com.elridor.eclipse.xtext.testExpression.QualifiedVariableAccess;
import com.elridor.eclipse.xtext.testExpression.RealLiteral;
import com.elridor.eclipse.xtext.testExpression.SimpleVariableAccess;
import com.elridor.eclipse.xtext.testExpression.StringLiteral;
import com.elridor.eclipse.xtext.testExpression.TestExpression;
import com.elridor.eclipse.xtext.testExpression.TestExpressionPackage;
import com.elridor.eclipse.xtext.testExpression.ToplevelVariableAccess;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.serializer.sequencer.AbstractDelegatingSemanticSequencer;

public class TestExpressionSemanticSequencer extends AbstractDelegatingSemanticSequencer {

	/**
	 * Injected grammar access whose ParameterList and Parameter rule objects are compared by
	 * reference against the context in the EXPRESSION case.
	 */
	@Inject
	private TestExpressionGrammarAccess grammarAccess;
	
	/**
	 * Context is the grammar rule or element the object is being written under; each matched case
	 * returns at once, so reaching the last statement means nothing matched.
	 */
	@Override
	public void createSequence(EObject context, EObject semanticObject) {
		// Classifier IDs are only distinct within one package, so this reference check against the
		// package singleton keeps an object from another package with a coinciding ID from being
		// cast to the wrong type.
		if (semanticObject.eClass().getEPackage() == TestExpressionPackage.eINSTANCE) {
			// dispatch on the classifier ID of the semantic object's EClass
			switch (semanticObject.eClass().getClassifierID()) {
			// Six operator rules all build BinaryOpExpression, so a single method serves them all
			// and the context is not inspected here.
			case TestExpressionPackage.BINARY_OP_EXPRESSION:
				sequence_AdditiveExpression_AndExpression_ConcatenateExpression_MultiplicativeExpression_OrExpression_RelationalExpression(context, (BinaryOpExpression) semanticObject); 
				return; 
			case TestExpressionPackage.BOOLEAN_LITERAL:
				sequence_BooleanLiteral(context, (BooleanLiteral) semanticObject); 
				return; 
			// A bare Expression is valid only under the two rules tested below; under any other
			// context the break leaves the switch and the object is reported as invalid.
			case TestExpressionPackage.EXPRESSION:
				if(context == grammarAccess.getParameterListRule()) {
					sequence_ParameterList(context, (Expression) semanticObject); 
					return; 
				}
				else if(context == grammarAccess.getParameterRule()) {
					sequence_Parameter(context, (Expression) semanticObject); 
					return; 
				}
				else break;
			case TestExpressionPackage.FILTERED_VARIABLE_ACCESS:
				sequence_FilteredVariableAccess(context, (FilteredVariableAccess) semanticObject); 
				return; 
			case TestExpressionPackage.FREE_TEXT:
				sequence_FreeText(context, (FreeText) semanticObject); 
				return; 
			// FunctionCall objects are routed to the CallExpression method, so the method name
			// follows the rule, not the type.
			case TestExpressionPackage.FUNCTION_CALL:
				sequence_CallExpression(context, (FunctionCall) semanticObject); 
				return; 
			case TestExpressionPackage.INTEGER_LITERAL:
				sequence_IntegerLiteral(context, (IntegerLiteral) semanticObject); 
				return; 
			case TestExpressionPackage.NULL_LITERAL:
				sequence_NullLiteral(context, (NullLiteral) semanticObject); 
				return; 
			case TestExpressionPackage.QUALIFIED_VARIABLE_ACCESS:
				sequence_QualifiedVariableAccess(context, (QualifiedVariableAccess) semanticObject); 
				return; 
			case TestExpressionPackage.REAL_LITERAL:
				sequence_RealLiteral(context, (RealLiteral) semanticObject); 
				return; 
			case TestExpressionPackage.SIMPLE_VARIABLE_ACCESS:
				sequence_SimpleVariableAccess(context, (SimpleVariableAccess) semanticObject); 
				return; 
			case TestExpressionPackage.STRING_LITERAL:
				sequence_StringLiteral(context, (StringLiteral) semanticObject); 
				return; 
			case TestExpressionPackage.TEST_EXPRESSION:
				sequence_TestExpression(context, (TestExpression) semanticObject); 
				return; 
			case TestExpressionPackage.TOPLEVEL_VARIABLE_ACCESS:
				sequence_ToplevelVariableAccess(context, (ToplevelVariableAccess) semanticObject); 
				return; 
			}
		}
		// When no error acceptor is set, an unmatched object produces neither output nor a
		// diagnostic and the call simply ends.
		if (errorAcceptor != null) errorAcceptor.accept(diagnosticProvider.createInvalidContextOrTypeDiagnostic(semanticObject, context));
	}
	
	/**
	 * Passes context and object unchanged to the inherited generic sequencer, which writes the
	 * tokens; the long name only records which rules share this type.
	 */
	protected void sequence_AdditiveExpression_AndExpression_ConcatenateExpression_MultiplicativeExpression_OrExpression_RelationalExpression(EObject context, BinaryOpExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_BooleanLiteral(EObject context, BooleanLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_CallExpression(EObject context, FunctionCall semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_FilteredVariableAccess(EObject context, FilteredVariableAccess semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_FreeText(EObject context, FreeText semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_IntegerLiteral(EObject context, IntegerLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_NullLiteral(EObject context, NullLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Chosen only when the context is the ParameterList rule; it receives the same Expression type
	 * as sequence_Parameter, and the caller's context check alone decides between the two.
	 */
	protected void sequence_ParameterList(EObject context, Expression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Chosen only when the context is the Parameter rule; like the other sequence_ methods it adds
	 * no logic of its own.
	 */
	protected void sequence_Parameter(EObject context, Expression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_QualifiedVariableAccess(EObject context, QualifiedVariableAccess semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_RealLiteral(EObject context, RealLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_SimpleVariableAccess(EObject context, SimpleVariableAccess semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_StringLiteral(EObject context, StringLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_TestExpression(EObject context, TestExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Last of the per-type methods, each a one-line delegation that a subclass can override to
	 * customise how one type is written.
	 */
	protected void sequence_ToplevelVariableAccess(EObject context, ToplevelVariableAccess semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
}
