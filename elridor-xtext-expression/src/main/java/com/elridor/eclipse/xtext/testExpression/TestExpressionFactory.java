package com.elridor.eclipse.xtext.testExpression;

import com.elridor.eclipse.xtext.testExpression.impl.TestExpressionFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface TestExpressionFactory extends EFactory
{
  /**
   * The singleton instance of the factory.
   * @generated
   */
  TestExpressionFactory eINSTANCE = TestExpressionFactoryImpl.init();

  /**
   * Returns a new object of class '<em>Test Expression</em>'.
   * @return a new object of class '<em>Test Expression</em>'.
   * @generated
   */
  TestExpression createTestExpression();

  /**
   * Returns a new object of class '<em>Expression</em>'.
   * @return a new object of class '<em>Expression</em>'.
   * @generated
   */
  Expression createExpression();

  /**
   * Returns a new object of class '<em>Boolean Literal</em>'.
   * @return a new object of class '<em>Boolean Literal</em>'.
   * @generated
   */
  BooleanLiteral createBooleanLiteral();

  /**
   * Returns a new object of class '<em>Integer Literal</em>'.
   * @return a new object of class '<em>Integer Literal</em>'.
   * @generated
   */
  IntegerLiteral createIntegerLiteral();

  /**
   * Returns a new object of class '<em>String Literal</em>'.
   * @return a new object of class '<em>String Literal</em>'.
   * @generated
   */
  StringLiteral createStringLiteral();

  /**
   * Returns a new object of class '<em>Real Literal</em>'.
   * @return a new object of class '<em>Real Literal</em>'.
   * @generated
   */
  RealLiteral createRealLiteral();

  /**
   * Returns a new object of class '<em>Null Literal</em>'.
   * @return a new object of class '<em>Null Literal</em>'.
   * @generated
   */
  NullLiteral createNullLiteral();

  /**
   * Returns a new object of class '<em>Free Text</em>'.
   * @return a new object of class '<em>Free Text</em>'.
   * @generated
   */
  FreeText createFreeText();

  /**
   * Returns a new object of class '<em>Binary Op Expression</em>'.
   * @return a new object of class '<em>Binary Op Expression</em>'.
   * @generated
   */
  BinaryOpExpression createBinaryOpExpression();

  /**
   * Returns a new object of class '<em>Function Call</em>'.
   * @return a new object of class '<em>Function Call</em>'.
   * @generated
   */
  FunctionCall createFunctionCall();

  /**
   * Returns a new object of class '<em>Toplevel Variable Access</em>'.
   * @return a new object of class '<em>Toplevel Variable Access</em>'.
   * @generated
   */
  ToplevelVariableAccess createToplevelVariableAccess();

  /**
   * Returns a new object of class '<em>Qualified Variable Access</em>'.
   * @return a new object of class '<em>Qualified Variable Access</em>'.
   * @generated
   */
  QualifiedVariableAccess createQualifiedVariableAccess();

  /**
   * Returns a new object of class '<em>Filtered Variable Access</em>'.
   * @return a new object of class '<em>Filtered Variable Access</em>'.
   * @generated
   */
  FilteredVariableAccess createFilteredVariableAccess();

  /**
   * Returns a new object of class '<em>Simple Variable Access</em>'.
   * @return a new object of class '<em>Simple Variable Access</em>'.
   * @generated
   */
  SimpleVariableAccess createSimpleVariableAccess();

  /**
   * Returns the package supported by this factory.
   * @return the package supported by this factory.
   * @generated
   */
  TestExpressionPackage getTestExpressionPackage();

} //TestExpressionFactory
