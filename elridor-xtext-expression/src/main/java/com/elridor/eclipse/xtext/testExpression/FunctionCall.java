package com.elridor.eclipse.xtext.testExpression;

public interface FunctionCall extends Expression
{
  /**
   * Returns the value of the '<em><b>Name</b></em>' containment reference.
   * @return the value of the '<em>Name</em>' containment reference.
   * @see #setName(Expression)
   * @see com.elridor.eclipse.xtext.testExpression.TestExpressionPackage#getFunctionCall_Name()
   * @generated
   */
  Expression getName();

  /**
   * Sets the value of the '{@link com.elridor.eclipse.xtext.testExpression.FunctionCall#getName <em>Name</em>}' containment reference.
   * @param value the new value of the '<em>Name</em>' containment reference.
   * @see #getName()
   * @generated
   */
  void setName(Expression value);

  /**
   * Returns the value of the '<em><b>Parameter List</b></em>' containment reference.
   * @return the value of the '<em>Parameter List</em>' containment reference.
   * @see #setParameterList(Expression)
   * @see com.elridor.eclipse.xtext.testExpression.TestExpressionPackage#getFunctionCall_ParameterList()
   * @generated
   */
  Expression getParameterList();

  /**
   * Sets the value of the '{@link com.elridor.eclipse.xtext.testExpression.FunctionCall#getParameterList <em>Parameter List</em>}' containment reference.
   * @param value the new value of the '<em>Parameter List</em>' containment reference.
   * @see #getParameterList()
   * @generated
   */
  void setParameterList(Expression value);

} // FunctionCall
