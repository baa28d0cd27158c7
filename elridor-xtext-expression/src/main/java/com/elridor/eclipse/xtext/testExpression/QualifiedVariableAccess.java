package com.elridor.eclipse.xtext.testExpression;

import org.eclipse.emf.common.util.EList;

public interface QualifiedVariableAccess extends Expression
{
  /**
   * Returns the value of the '<em><b>Paths</b></em>' containment reference list.
   * The list contents are of type {@link com.elridor.eclipse.xtext.testExpression.Expression}.
   * @return the value of the '<em>Paths</em>' containment reference list.
   * @see com.elridor.eclipse.xtext.testExpression.TestExpressionPackage#getQualifiedVariableAccess_Paths()
   * @generated
   */
  EList<Expression> getPaths();

} // QualifiedVariableAccess
