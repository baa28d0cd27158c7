package com.elridor.eclipse.xtext.testExpression;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface Expression extends EObject
{
  /**
   * Returns the value of the '<em><b>Parameters</b></em>' containment reference list.
   * The list contents are of type {@link com.elridor.eclipse.xtext.testExpression.Expression}.
   * @return the value of the '<em>Parameters</em>' containment reference list.
   * @see com.elridor.eclipse.xtext.testExpression.TestExpressionPackage#getExpression_Parameters()
   * @generated
   */
  EList<Expression> getParameters();

  /**
   * Returns the value of the '<em><b>Expr</b></em>' containment reference.
   * @return the value of the '<em>Expr</em>' containment reference.
   * @see #setExpr(Expression)
   * @see com.elridor.eclipse.xtext.testExpression.TestExpressionPackage#getExpression_Expr()
   * @generated
   */
  Expression getExpr();

  /**
   * Sets the value of the '{@link com.elridor.eclipse.xtext.testExpression.Expression#getExpr <em>Expr</em>}' containment reference.
   * @param value the new value of the '<em>Expr</em>' containment reference.
   * @see #getExpr()
   * @generated
   */
  void setExpr(Expression value);

} // Expression
