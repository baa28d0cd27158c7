package com.elridor.eclipse.xtext.testExpression;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface TestExpression extends EObject
{
  /**
   * Returns the value of the '<em><b>Body</b></em>' containment reference list.
   * The list contents are of type {@link com.elridor.eclipse.xtext.testExpression.Expression}.
   * @return the value of the '<em>Body</em>' containment reference list.
   * @see com.elridor.eclipse.xtext.testExpression.TestExpressionPackage#getTestExpression_Body()
   * @generated
   */
  EList<Expression> getBody();

} // TestExpression
