package com.elridor.eclipse.xtext.validation;

import com.elridor.eclipse.xtext.testExpression.TestExpressionPackage;

import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.xtext.validation.AbstractDeclarativeValidator;

/**
 * Declarative validator of the TestExpression language. It is registered for the
 * TestExpression package when the injector creates it; the grammar alone decides what is valid.
 */
public class TestExpressionJavaValidator extends AbstractDeclarativeValidator {

	@Override
	protected List<EPackage> getEPackages() {
		return Collections.<EPackage>singletonList(TestExpressionPackage.eINSTANCE);
	}
}
