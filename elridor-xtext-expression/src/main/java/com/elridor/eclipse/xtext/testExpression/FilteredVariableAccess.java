package com.elridor.eclipse.xtext.testExpression;

public interface FilteredVariableAccess extends Expression
{
  /**
   * Returns the value of the '<em><b>Parent Variable</b></em>' containment reference.
   * @return the value of the '<em>Parent Variable</em>' containment reference.
   * @see #setParentVariable(Expression)
   * @see com.elridor.eclipse.xtext.testExpression.TestExpressionPackage#getFilteredVariableAccess_ParentVariable()
   * @generated
   */
  Expression getParentVariable();

  /**
   * Sets the value of the '{@link com.elridor.eclipse.xtext.testExpression.FilteredVariableAccess#getParentVariable <em>Parent Variable</em>}' containment reference.
   * @param value the new value of the '<em>Parent Variable</em>' containment reference.
   * @see #getParentVariable()
   * @generated
   */
  void setParentVariable(Expression value);

  /**
   * Returns the value of the '<em><b>Filter</b></em>' containment reference.
   * @return the value of the '<em>Filter</em>' containment reference.
   * @see #setFilter(Expression)
   * @see com.elridor.eclipse.xtext.testExpression.TestExpressionPackage#getFilteredVariableAccess_Filter()
   * @generated
   */
  Expression getFilter();

  /**
   * Sets the value of the '{@link com.elridor.eclipse.xtext.testExpression.FilteredVariableAccess#getFilter <em>Filter</em>}' containment reference.
   * @param value the new value of the '<em>Filter</em>' containment reference.
   * @see #getFilter()
   * @generated
   */
  void setFilter(Expression value);

} // FilteredVariableAccess
