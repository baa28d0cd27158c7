/*
 * Turns model objects of the expression language back into a sequence of grammar elements for
 * serialization. sequence checks that the object's class belongs to this language's package,
 * dispatches on its classifier ID to one per-type method, and reports an invalid-context
 * diagnostic when nothing matches. Per-type methods either hand the object to the generic
 * sequencer or, for types with one fixed shape, check that each needed feature is not transient
 * and feed the values straight to the grammar elements they belong to. The grammar access field
 * must be injected before sequence runs, since the plain Expression case and every feeder call
 * read it.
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

import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.xtext.Action;
import org.eclipse.xtext.Parameter;
import org.eclipse.xtext.ParserRule;
import org.eclipse.xtext.serializer.ISerializationContext;
import org.eclipse.xtext.serializer.acceptor.SequenceFeeder;
import org.eclipse.xtext.serializer.sequencer.AbstractDelegatingSemanticSequencer;
import org.eclipse.xtext.serializer.sequencer.ITransientValueService.ValueTransient;

@SuppressWarnings("all")
public class TestExpressionSemanticSequencer extends AbstractDelegatingSemanticSequencer {

	/**
	 * Compared by identity against the context's rule and used to look up grammar elements; it
	 * stays null until injection.
	 */
	@Inject
	private TestExpressionGrammarAccess grammarAccess;
	
	/**
	 * Each handled case returns at once. Three kinds of object fall through to the error report:
	 * one from another package, a plain Expression under any rule other than ParameterList or
	 * Parameter, and a class whose ID has no case.
	 */
	@Override
	public void sequence(ISerializationContext context, EObject semanticObject) {
		EPackage epackage = semanticObject.eClass().getEPackage();
		// The context's parser rule is only consulted for the plain Expression class, because two
		// different rules produce it.
		ParserRule rule = context.getParserRule();
		Action action = context.getAssignedAction();
		Set<Parameter> parameters = context.getEnabledBooleanParameters();
		// The identity test against the package singleton keeps objects of other packages, whose
		// classifier IDs are numbered separately, out of this switch.
		if (epackage == TestExpressionPackage.eINSTANCE)
			// dispatch on the classifier ID of the model class
			switch (semanticObject.eClass().getClassifierID()) {
			// A single binary expression class is shared by six operator rules, so no fixed
			// element order fits. It goes to the generic sequencer, which follows the
			// serialization context instead.
			case TestExpressionPackage.BINARY_OP_EXPRESSION:
				sequence_AdditiveExpression_AndExpression_ConcatenateExpression_MultiplicativeExpression_OrExpression_RelationalExpression(context, (BinaryOpExpression) semanticObject); 
				return; 
			case TestExpressionPackage.BOOLEAN_LITERAL:
				sequence_BooleanLiteral(context, (BooleanLiteral) semanticObject); 
				return; 
			case TestExpressionPackage.FUNCTION_CALL:
				sequence_CallExpression(context, (FunctionCall) semanticObject); 
				return; 
			case TestExpressionPackage.FILTERED_VARIABLE_ACCESS:
				sequence_FilteredVariableAccess(context, (FilteredVariableAccess) semanticObject); 
				return; 
			case TestExpressionPackage.FREE_TEXT:
				sequence_FreeText(context, (FreeText) semanticObject); 
				return; 
			case TestExpressionPackage.INTEGER_LITERAL:
				sequence_IntegerLiteral(context, (IntegerLiteral) semanticObject); 
				return; 
			case TestExpressionPackage.NULL_LITERAL:
				sequence_NullLiteral(context, (NullLiteral) semanticObject); 
				return; 
			// A plain Expression is told apart only by the context's rule. For example, under the
			// Parameter rule it is fed through sequence_Parameter. Under any rule other than
			// ParameterList or Parameter, it breaks out to the error report.
			case TestExpressionPackage.EXPRESSION:
				if (rule == grammarAccess.getParameterListRule()) {
					sequence_ParameterList(context, (Expression) semanticObject); 
					return; 
				}
				else if (rule == grammarAccess.getParameterRule()) {
					sequence_Parameter(context, (Expression) semanticObject); 
					return; 
				}
				else break;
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
		// Without an error acceptor, an unmatched object is dropped silently and nothing is
		// sequenced for it.
		if (errorAcceptor != null)
			errorAcceptor.accept(diagnosticProvider.createInvalidContextOrTypeDiagnostic(semanticObject, context));
	}
	
	/**
	 * Only delegates; the inherited generic sequencer derives the operator and operands from the
	 * context.
	 */
	protected void sequence_AdditiveExpression_AndExpression_ConcatenateExpression_MultiplicativeExpression_OrExpression_RelationalExpression(ISerializationContext context, BinaryOpExpression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Pattern shared by the fixed-shape methods. When an error acceptor exists, a value reported
	 * as definitely transient is flagged as missing. The feeder is still built and fed afterwards,
	 * so the call does not stop at the report.
	 */
	protected void sequence_BooleanLiteral(ISerializationContext context, BooleanLiteral semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, TestExpressionPackage.Literals.BOOLEAN_LITERAL__VALUE) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, TestExpressionPackage.Literals.BOOLEAN_LITERAL__VALUE));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The boolean value goes out through the BooleanValue rule call, and finish closes the
		// sequence only after this single accept.
		feeder.accept(grammarAccess.getBooleanLiteralAccess().getValueBooleanValueParserRuleCall_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * Function calls have no single fixed shape here, so the generic sequencer handles them.
	 */
	protected void sequence_CallExpression(ISerializationContext context, FunctionCall semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Both the parent variable and the filter are required. Each is checked on its own, so one
	 * object can yield two missing-value reports.
	 */
	protected void sequence_FilteredVariableAccess(ISerializationContext context, FilteredVariableAccess semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, TestExpressionPackage.Literals.FILTERED_VARIABLE_ACCESS__PARENT_VARIABLE) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, TestExpressionPackage.Literals.FILTERED_VARIABLE_ACCESS__PARENT_VARIABLE));
			if (transientValues.isValueTransient(semanticObject, TestExpressionPackage.Literals.FILTERED_VARIABLE_ACCESS__FILTER) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, TestExpressionPackage.Literals.FILTERED_VARIABLE_ACCESS__FILTER));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The parent variable is fed first, through the assigned action that wraps it, and the
		// filter expression second. This follows their positions 1_0 and 1_2_0 in the rule.
		feeder.accept(grammarAccess.getFilteredVariableAccessAccess().getFilteredVariableAccessParentVariableAction_1_0(), semanticObject.getParentVariable());
		feeder.accept(grammarAccess.getFilteredVariableAccessAccess().getFilterExpressionParserRuleCall_1_2_0(), semanticObject.getFilter());
		feeder.finish();
	}
	
	
	protected void sequence_FreeText(ISerializationContext context, FreeText semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, TestExpressionPackage.Literals.FREE_TEXT__VALUE) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, TestExpressionPackage.Literals.FREE_TEXT__VALUE));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Free text is written through the FREE_TEXT terminal rule call rather than a data-type
		// rule.
		feeder.accept(grammarAccess.getFreeTextAccess().getValueFREE_TEXTTerminalRuleCall_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	protected void sequence_IntegerLiteral(ISerializationContext context, IntegerLiteral semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, TestExpressionPackage.Literals.INTEGER_LITERAL__VALUE) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, TestExpressionPackage.Literals.INTEGER_LITERAL__VALUE));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Integer values pass through the RadixIntValue rule call, so that rule's value conversion
		// decides the written form.
		feeder.accept(grammarAccess.getIntegerLiteralAccess().getValueRadixIntValueParserRuleCall_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	/**
	 * A null literal carries no fed value here, so the generic path emits its keyword from the
	 * grammar.
	 */
	protected void sequence_NullLiteral(ISerializationContext context, NullLiteral semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * A parameter list has no fixed element order, so it takes the generic path.
	 */
	protected void sequence_ParameterList(ISerializationContext context, Expression semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * A Parameter wraps exactly one expression in its expr feature, which is fed through the
	 * rule's only element.
	 */
	protected void sequence_Parameter(ISerializationContext context, Expression semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, TestExpressionPackage.Literals.EXPRESSION__EXPR) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, TestExpressionPackage.Literals.EXPRESSION__EXPR));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		feeder.accept(grammarAccess.getParameterAccess().getExprExpressionParserRuleCall_0(), semanticObject.getExpr());
		feeder.finish();
	}
	
	
	protected void sequence_QualifiedVariableAccess(ISerializationContext context, QualifiedVariableAccess semanticObject) {
		// Qualified accesses are left to the generic sequencer, which resolves their structure
		// from the context.
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_RealLiteral(ISerializationContext context, RealLiteral semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, TestExpressionPackage.Literals.REAL_LITERAL__VALUE) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, TestExpressionPackage.Literals.REAL_LITERAL__VALUE));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Real values pass through the RealValue rule call, mirroring the integer case with a
		// different rule.
		feeder.accept(grammarAccess.getRealLiteralAccess().getValueRealValueParserRuleCall_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	protected void sequence_SimpleVariableAccess(ISerializationContext context, SimpleVariableAccess semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, TestExpressionPackage.Literals.SIMPLE_VARIABLE_ACCESS__NAME) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, TestExpressionPackage.Literals.SIMPLE_VARIABLE_ACCESS__NAME));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The name is written through the VALID_ID rule call, so it must be text that rule
		// accepts.
		feeder.accept(grammarAccess.getSimpleVariableAccessAccess().getNameVALID_IDParserRuleCall_1_0(), semanticObject.getName());
		feeder.finish();
	}
	
	
	protected void sequence_StringLiteral(ISerializationContext context, StringLiteral semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, TestExpressionPackage.Literals.STRING_LITERAL__VALUE) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, TestExpressionPackage.Literals.STRING_LITERAL__VALUE));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// String values are written through the STRING terminal rule call.
		feeder.accept(grammarAccess.getStringLiteralAccess().getValueSTRINGTerminalRuleCall_1_0(), semanticObject.getValue());
		feeder.finish();
	}
	
	
	protected void sequence_TestExpression(ISerializationContext context, TestExpression semanticObject) {
		// The top-level TestExpression is sequenced generically.
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The qualified access is fed to an assigned action at position 0_2. The top-level object
	 * therefore wraps a qualified access built earlier in the same rule rather than holding it as
	 * a plain child.
	 */
	protected void sequence_ToplevelVariableAccess(ISerializationContext context, ToplevelVariableAccess semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, TestExpressionPackage.Literals.TOPLEVEL_VARIABLE_ACCESS__QUALIFIED_VARIABLE_ACCESS) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, TestExpressionPackage.Literals.TOPLEVEL_VARIABLE_ACCESS__QUALIFIED_VARIABLE_ACCESS));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		feeder.accept(grammarAccess.getToplevelVariableAccessAccess().getToplevelVariableAccessQualifiedVariableAccessAction_0_2(), semanticObject.getQualifiedVariableAccess());
		feeder.finish();
	}
	
	
}
