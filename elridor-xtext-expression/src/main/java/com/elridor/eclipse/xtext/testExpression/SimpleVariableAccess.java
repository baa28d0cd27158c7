package com.elridor.eclipse.xtext.testExpression;

public interface SimpleVariableAccess extends Expression
{
  /**
   * Returns the value of the '<em><b>Name</b></em>' attribute.
   * @return the value of the '<em>Name</em>' attribute.
   * @see #setName(String)
   * @see com.elridor.eclipse.xtext.testExpression.TestExpressionPackage#getSimpleVariableAccess_Name()
   * @generated
   */
  String getName();

  /**
   * Sets the value of the '{@link com.elridor.eclipse.xtext.testExpression.SimpleVariableAccess#getName <em>Name</em>}' attribute.
   * @param value the new value of the '<em>Name</em>' attribute.
   * @see #getName()
   * @generated
   */
  void setName(String value);

} // SimpleVariableAccess
