package com.elridor.eclipse.xtext.testExpression;

public interface ToplevelVariableAccess extends Expression
{
  /**
   * Returns the value of the '<em><b>Qualified Variable Access</b></em>' containment reference.
   * @return the value of the '<em>Qualified Variable Access</em>' containment reference.
   * @see #setQualifiedVariableAccess(Expression)
   * @see com.elridor.eclipse.xtext.testExpression.TestExpressionPackage#getToplevelVariableAccess_QualifiedVariableAccess()
   * @generated
   */
  Expression getQualifiedVariableAccess();

  /**
   * Sets the value of the '{@link com.elridor.eclipse.xtext.testExpression.ToplevelVariableAccess#getQualifiedVariableAccess <em>Qualified Variable Access</em>}' containment reference.
   * @param value the new value of the '<em>Qualified Variable Access</em>' containment reference.
   * @see #getQualifiedVariableAccess()
   * @generated
   */
  void setQualifiedVariableAccess(Expression value);

} // ToplevelVariableAccess
