package com.elridor.eclipse.xtext.testExpression;

public interface RealLiteral extends Expression
{
  /**
   * Returns the value of the '<em><b>Value</b></em>' attribute.
   * @return the value of the '<em>Value</em>' attribute.
   * @see #setValue(String)
   * @see com.elridor.eclipse.xtext.testExpression.TestExpressionPackage#getRealLiteral_Value()
   * @generated
   */
  String getValue();

  /**
   * Sets the value of the '{@link com.elridor.eclipse.xtext.testExpression.RealLiteral#getValue <em>Value</em>}' attribute.
   * @param value the new value of the '<em>Value</em>' attribute.
   * @see #getValue()
   * @generated
   */
  void setValue(String value);

} // RealLiteral
