package com.elridor.eclipse.xtext.testExpression;

public interface BinaryOpExpression extends Expression
{
  /**
   * Returns the value of the '<em><b>Left Expr</b></em>' containment reference.
   * @return the value of the '<em>Left Expr</em>' containment reference.
   * @see #setLeftExpr(Expression)
   * @see com.elridor.eclipse.xtext.testExpression.TestExpressionPackage#getBinaryOpExpression_LeftExpr()
   * @generated
   */
  Expression getLeftExpr();

  /**
   * Sets the value of the '{@link com.elridor.eclipse.xtext.testExpression.BinaryOpExpression#getLeftExpr <em>Left Expr</em>}' containment reference.
   * @param value the new value of the '<em>Left Expr</em>' containment reference.
   * @see #getLeftExpr()
   * @generated
   */
  void setLeftExpr(Expression value);

  /**
   * Returns the value of the '<em><b>Function Name</b></em>' attribute.
   * @return the value of the '<em>Function Name</em>' attribute.
   * @see #setFunctionName(String)
   * @see com.elridor.eclipse.xtext.testExpression.TestExpressionPackage#getBinaryOpExpression_FunctionName()
   * @generated
   */
  String getFunctionName();

  /**
   * Sets the value of the '{@link com.elridor.eclipse.xtext.testExpression.BinaryOpExpression#getFunctionName <em>Function Name</em>}' attribute.
   * @param value the new value of the '<em>Function Name</em>' attribute.
   * @see #getFunctionName()
   * @generated
   */
  void setFunctionName(String value);

  /**
   * Returns the value of the '<em><b>Right Expr</b></em>' containment reference.
   * @return the value of the '<em>Right Expr</em>' containment reference.
   * @see #setRightExpr(Expression)
   * @see com.elridor.eclipse.xtext.testExpression.TestExpressionPackage#getBinaryOpExpression_RightExpr()
   * @generated
   */
  Expression getRightExpr();

  /**
   * Sets the value of the '{@link com.elridor.eclipse.xtext.testExpression.BinaryOpExpression#getRightExpr <em>Right Expr</em>}' containment reference.
   * @param value the new value of the '<em>Right Expr</em>' containment reference.
   * @see #getRightExpr()
   * @generated
   */
  void setRightExpr(Expression value);

} // BinaryOpExpression
