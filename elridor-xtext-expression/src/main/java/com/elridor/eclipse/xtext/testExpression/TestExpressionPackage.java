package com.elridor.eclipse.xtext.testExpression;

import com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface TestExpressionPackage extends EPackage
{
  /**
   * The package name.
   * @generated
   */
  String eNAME = "testExpression";

  /**
   * The package namespace URI.
   * @generated
   */
  String eNS_URI = "http://www.elridor.com/xtext/TestExpression";

  /**
   * The package namespace name.
   * @generated
   */
  String eNS_PREFIX = "testExpression";

  /**
   * The singleton instance of the package.
   * @generated
   */
  TestExpressionPackage eINSTANCE = TestExpressionPackageImpl.init();

  /**
   * The meta object id for the '{@link com.elridor.eclipse.xtext.testExpression.impl.TestExpressionImpl <em>Test Expression</em>}' class.
   * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionImpl
   * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getTestExpression()
   * @generated
   */
  int TEST_EXPRESSION = 0;

  /**
   * The feature id for the '<em><b>Body</b></em>' containment reference list.
   * @generated
   * @ordered
   */
  int TEST_EXPRESSION__BODY = 0;

  /**
   * The number of structural features of the '<em>Test Expression</em>' class.
   * @generated
   * @ordered
   */
  int TEST_EXPRESSION_FEATURE_COUNT = 1;

  /**
   * The meta object id for the '{@link com.elridor.eclipse.xtext.testExpression.impl.ExpressionImpl <em>Expression</em>}' class.
   * @see com.elridor.eclipse.xtext.testExpression.impl.ExpressionImpl
   * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getExpression()
   * @generated
   */
  int EXPRESSION = 1;

  /**
   * The feature id for the '<em><b>Parameters</b></em>' containment reference list.
   * @generated
   * @ordered
   */
  int EXPRESSION__PARAMETERS = 0;

  /**
   * The feature id for the '<em><b>Expr</b></em>' containment reference.
   * @generated
   * @ordered
   */
  int EXPRESSION__EXPR = 1;

  /**
   * The number of structural features of the '<em>Expression</em>' class.
   * @generated
   * @ordered
   */
  int EXPRESSION_FEATURE_COUNT = 2;

  /**
   * The meta object id for the '{@link com.elridor.eclipse.xtext.testExpression.impl.BooleanLiteralImpl <em>Boolean Literal</em>}' class.
   * @see com.elridor.eclipse.xtext.testExpression.impl.BooleanLiteralImpl
   * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getBooleanLiteral()
   * @generated
   */
  int BOOLEAN_LITERAL = 2;

  /**
   * The feature id for the '<em><b>Parameters</b></em>' containment reference list.
   * @generated
   * @ordered
   */
  int BOOLEAN_LITERAL__PARAMETERS = EXPRESSION__PARAMETERS;

  /**
   * The feature id for the '<em><b>Expr</b></em>' containment reference.
   * @generated
   * @ordered
   */
  int BOOLEAN_LITERAL__EXPR = EXPRESSION__EXPR;

  /**
   * The feature id for the '<em><b>Value</b></em>' attribute.
   * @generated
   * @ordered
   */
  int BOOLEAN_LITERAL__VALUE = EXPRESSION_FEATURE_COUNT + 0;

  /**
   * The number of structural features of the '<em>Boolean Literal</em>' class.
   * @generated
   * @ordered
   */
  int BOOLEAN_LITERAL_FEATURE_COUNT = EXPRESSION_FEATURE_COUNT + 1;

  /**
   * The meta object id for the '{@link com.elridor.eclipse.xtext.testExpression.impl.IntegerLiteralImpl <em>Integer Literal</em>}' class.
   * @see com.elridor.eclipse.xtext.testExpression.impl.IntegerLiteralImpl
   * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getIntegerLiteral()
   * @generated
   */
  int INTEGER_LITERAL = 3;

  /**
   * The feature id for the '<em><b>Parameters</b></em>' containment reference list.
   * @generated
   * @ordered
   */
  int INTEGER_LITERAL__PARAMETERS = EXPRESSION__PARAMETERS;

  /**
   * The feature id for the '<em><b>Expr</b></em>' containment reference.
   * @generated
   * @ordered
   */
  int INTEGER_LITERAL__EXPR = EXPRESSION__EXPR;

  /**
   * The feature id for the '<em><b>Value</b></em>' attribute.
   * @generated
   * @ordered
   */
  int INTEGER_LITERAL__VALUE = EXPRESSION_FEATURE_COUNT + 0;

  /**
   * The number of structural features of the '<em>Integer Literal</em>' class.
   * @generated
   * @ordered
   */
  int INTEGER_LITERAL_FEATURE_COUNT = EXPRESSION_FEATURE_COUNT + 1;

  /**
   * The meta object id for the '{@link com.elridor.eclipse.xtext.testExpression.impl.StringLiteralImpl <em>String Literal</em>}' class.
   * @see com.elridor.eclipse.xtext.testExpression.impl.StringLiteralImpl
   * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getStringLiteral()
   * @generated
   */
  int STRING_LITERAL = 4;

  /**
   * The feature id for the '<em><b>Parameters</b></em>' containment reference list.
   * @generated
   * @ordered
   */
  int STRING_LITERAL__PARAMETERS = EXPRESSION__PARAMETERS;

  /**
   * The feature id for the '<em><b>Expr</b></em>' containment reference.
   * @generated
   * @ordered
   */
  int STRING_LITERAL__EXPR = EXPRESSION__EXPR;

  /**
   * The feature id for the '<em><b>Value</b></em>' attribute.
   * @generated
   * @ordered
   */
  int STRING_LITERAL__VALUE = EXPRESSION_FEATURE_COUNT + 0;

  /**
   * The number of structural features of the '<em>String Literal</em>' class.
   * @generated
   * @ordered
   */
  int STRING_LITERAL_FEATURE_COUNT = EXPRESSION_FEATURE_COUNT + 1;

  /**
   * The meta object id for the '{@link com.elridor.eclipse.xtext.testExpression.impl.RealLiteralImpl <em>Real Literal</em>}' class.
   * @see com.elridor.eclipse.xtext.testExpression.impl.RealLiteralImpl
   * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getRealLiteral()
   * @generated
   */
  int REAL_LITERAL = 5;

  /**
   * The feature id for the '<em><b>Parameters</b></em>' containment reference list.
   * @generated
   * @ordered
   */
  int REAL_LITERAL__PARAMETERS = EXPRESSION__PARAMETERS;

  /**
   * The feature id for the '<em><b>Expr</b></em>' containment reference.
   * @generated
   * @ordered
   */
  int REAL_LITERAL__EXPR = EXPRESSION__EXPR;

  /**
   * The feature id for the '<em><b>Value</b></em>' attribute.
   * @generated
   * @ordered
   */
  int REAL_LITERAL__VALUE = EXPRESSION_FEATURE_COUNT + 0;

  /**
   * The number of structural features of the '<em>Real Literal</em>' class.
   * @generated
   * @ordered
   */
  int REAL_LITERAL_FEATURE_COUNT = EXPRESSION_FEATURE_COUNT + 1;

  /**
   * The meta object id for the '{@link com.elridor.eclipse.xtext.testExpression.impl.NullLiteralImpl <em>Null Literal</em>}' class.
   * @see com.elridor.eclipse.xtext.testExpression.impl.NullLiteralImpl
   * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getNullLiteral()
   * @generated
   */
  int NULL_LITERAL = 6;

  /**
   * The feature id for the '<em><b>Parameters</b></em>' containment reference list.
   * @generated
   * @ordered
   */
  int NULL_LITERAL__PARAMETERS = EXPRESSION__PARAMETERS;

  /**
   * The feature id for the '<em><b>Expr</b></em>' containment reference.
   * @generated
   * @ordered
   */
  int NULL_LITERAL__EXPR = EXPRESSION__EXPR;

  /**
   * The number of structural features of the '<em>Null Literal</em>' class.
   * @generated
   * @ordered
   */
  int NULL_LITERAL_FEATURE_COUNT = EXPRESSION_FEATURE_COUNT + 0;

  /**
   * The meta object id for the '{@link com.elridor.eclipse.xtext.testExpression.impl.FreeTextImpl <em>Free Text</em>}' class.
   * @see com.elridor.eclipse.xtext.testExpression.impl.FreeTextImpl
   * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getFreeText()
   * @generated
   */
  int FREE_TEXT = 7;

  /**
   * The feature id for the '<em><b>Parameters</b></em>' containment reference list.
   * @generated
   * @ordered
   */
  int FREE_TEXT__PARAMETERS = EXPRESSION__PARAMETERS;

  /**
   * The feature id for the '<em><b>Expr</b></em>' containment reference.
   * @generated
   * @ordered
   */
  int FREE_TEXT__EXPR = EXPRESSION__EXPR;

  /**
   * The feature id for the '<em><b>Value</b></em>' attribute.
   * @generated
   * @ordered
   */
  int FREE_TEXT__VALUE = EXPRESSION_FEATURE_COUNT + 0;

  /**
   * The number of structural features of the '<em>Free Text</em>' class.
   * @generated
   * @ordered
   */
  int FREE_TEXT_FEATURE_COUNT = EXPRESSION_FEATURE_COUNT + 1;

  /**
   * The meta object id for the '{@link com.elridor.eclipse.xtext.testExpression.impl.BinaryOpExpressionImpl <em>Binary Op Expression</em>}' class.
   * @see com.elridor.eclipse.xtext.testExpression.impl.BinaryOpExpressionImpl
   * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getBinaryOpExpression()
   * @generated
   */
  int BINARY_OP_EXPRESSION = 8;

  /**
   * The feature id for the '<em><b>Parameters</b></em>' containment reference list.
   * @generated
   * @ordered
   */
  int BINARY_OP_EXPRESSION__PARAMETERS = EXPRESSION__PARAMETERS;

  /**
   * The feature id for the '<em><b>Expr</b></em>' containment reference.
   * @generated
   * @ordered
   */
  int BINARY_OP_EXPRESSION__EXPR = EXPRESSION__EXPR;

  /**
   * The feature id for the '<em><b>Left Expr</b></em>' containment reference.
   * @generated
   * @ordered
   */
  int BINARY_OP_EXPRESSION__LEFT_EXPR = EXPRESSION_FEATURE_COUNT + 0;

  /**
   * The feature id for the '<em><b>Function Name</b></em>' attribute.
   * @generated
   * @ordered
   */
  int BINARY_OP_EXPRESSION__FUNCTION_NAME = EXPRESSION_FEATURE_COUNT + 1;

  /**
   * The feature id for the '<em><b>Right Expr</b></em>' containment reference.
   * @generated
   * @ordered
   */
  int BINARY_OP_EXPRESSION__RIGHT_EXPR = EXPRESSION_FEATURE_COUNT + 2;

  /**
   * The number of structural features of the '<em>Binary Op Expression</em>' class.
   * @generated
   * @ordered
   */
  int BINARY_OP_EXPRESSION_FEATURE_COUNT = EXPRESSION_FEATURE_COUNT + 3;

  /**
   * The meta object id for the '{@link com.elridor.eclipse.xtext.testExpression.impl.FunctionCallImpl <em>Function Call</em>}' class.
   * @see com.elridor.eclipse.xtext.testExpression.impl.FunctionCallImpl
   * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getFunctionCall()
   * @generated
   */
  int FUNCTION_CALL = 9;

  /**
   * The feature id for the '<em><b>Parameters</b></em>' containment reference list.
   * @generated
   * @ordered
   */
  int FUNCTION_CALL__PARAMETERS = EXPRESSION__PARAMETERS;

  /**
   * The feature id for the '<em><b>Expr</b></em>' containment reference.
   * @generated
   * @ordered
   */
  int FUNCTION_CALL__EXPR = EXPRESSION__EXPR;

  /**
   * The feature id for the '<em><b>Name</b></em>' containment reference.
   * @generated
   * @ordered
   */
  int FUNCTION_CALL__NAME = EXPRESSION_FEATURE_COUNT + 0;

  /**
   * The feature id for the '<em><b>Parameter List</b></em>' containment reference.
   * @generated
   * @ordered
   */
  int FUNCTION_CALL__PARAMETER_LIST = EXPRESSION_FEATURE_COUNT + 1;

  /**
   * The number of structural features of the '<em>Function Call</em>' class.
   * @generated
   * @ordered
   */
  int FUNCTION_CALL_FEATURE_COUNT = EXPRESSION_FEATURE_COUNT + 2;

  /**
   * The meta object id for the '{@link com.elridor.eclipse.xtext.testExpression.impl.ToplevelVariableAccessImpl <em>Toplevel Variable Access</em>}' class.
   * @see com.elridor.eclipse.xtext.testExpression.impl.ToplevelVariableAccessImpl
   * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getToplevelVariableAccess()
   * @generated
   */
  int TOPLEVEL_VARIABLE_ACCESS = 10;

  /**
   * The feature id for the '<em><b>Parameters</b></em>' containment reference list.
   * @generated
   * @ordered
   */
  int TOPLEVEL_VARIABLE_ACCESS__PARAMETERS = EXPRESSION__PARAMETERS;

  /**
   * The feature id for the '<em><b>Expr</b></em>' containment reference.
   * @generated
   * @ordered
   */
  int TOPLEVEL_VARIABLE_ACCESS__EXPR = EXPRESSION__EXPR;

  /**
   * The feature id for the '<em><b>Qualified Variable Access</b></em>' containment reference.
   * @generated
   * @ordered
   */
  int TOPLEVEL_VARIABLE_ACCESS__QUALIFIED_VARIABLE_ACCESS = EXPRESSION_FEATURE_COUNT + 0;

  /**
   * The number of structural features of the '<em>Toplevel Variable Access</em>' class.
   * @generated
   * @ordered
   */
  int TOPLEVEL_VARIABLE_ACCESS_FEATURE_COUNT = EXPRESSION_FEATURE_COUNT + 1;

  /**
   * The meta object id for the '{@link com.elridor.eclipse.xtext.testExpression.impl.QualifiedVariableAccessImpl <em>Qualified Variable Access</em>}' class.
   * @see com.elridor.eclipse.xtext.testExpression.impl.QualifiedVariableAccessImpl
   * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getQualifiedVariableAccess()
   * @generated
   */
  int QUALIFIED_VARIABLE_ACCESS = 11;

  /**
   * The feature id for the '<em><b>Parameters</b></em>' containment reference list.
   * @generated
   * @ordered
   */
  int QUALIFIED_VARIABLE_ACCESS__PARAMETERS = EXPRESSION__PARAMETERS;

  /**
   * The feature id for the '<em><b>Expr</b></em>' containment reference.
   * @generated
   * @ordered
   */
  int QUALIFIED_VARIABLE_ACCESS__EXPR = EXPRESSION__EXPR;

  /**
   * The feature id for the '<em><b>Paths</b></em>' containment reference list.
   * @generated
   * @ordered
   */
  int QUALIFIED_VARIABLE_ACCESS__PATHS = EXPRESSION_FEATURE_COUNT + 0;

  /**
   * The number of structural features of the '<em>Qualified Variable Access</em>' class.
   * @generated
   * @ordered
   */
  int QUALIFIED_VARIABLE_ACCESS_FEATURE_COUNT = EXPRESSION_FEATURE_COUNT + 1;

  /**
   * The meta object id for the '{@link com.elridor.eclipse.xtext.testExpression.impl.FilteredVariableAccessImpl <em>Filtered Variable Access</em>}' class.
   * @see com.elridor.eclipse.xtext.testExpression.impl.FilteredVariableAccessImpl
   * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getFilteredVariableAccess()
   * @generated
   */
  int FILTERED_VARIABLE_ACCESS = 12;

  /**
   * The feature id for the '<em><b>Parameters</b></em>' containment reference list.
   * @generated
   * @ordered
   */
  int FILTERED_VARIABLE_ACCESS__PARAMETERS = EXPRESSION__PARAMETERS;

  /**
   * The feature id for the '<em><b>Expr</b></em>' containment reference.
   * @generated
   * @ordered
   */
  int FILTERED_VARIABLE_ACCESS__EXPR = EXPRESSION__EXPR;

  /**
   * The feature id for the '<em><b>Parent Variable</b></em>' containment reference.
   * @generated
   * @ordered
   */
  int FILTERED_VARIABLE_ACCESS__PARENT_VARIABLE = EXPRESSION_FEATURE_COUNT + 0;

  /**
   * The feature id for the '<em><b>Filter</b></em>' containment reference.
   * @generated
   * @ordered
   */
  int FILTERED_VARIABLE_ACCESS__FILTER = EXPRESSION_FEATURE_COUNT + 1;

  /**
   * The number of structural features of the '<em>Filtered Variable Access</em>' class.
   * @generated
   * @ordered
   */
  int FILTERED_VARIABLE_ACCESS_FEATURE_COUNT = EXPRESSION_FEATURE_COUNT + 2;

  /**
   * The meta object id for the '{@link com.elridor.eclipse.xtext.testExpression.impl.SimpleVariableAccessImpl <em>Simple Variable Access</em>}' class.
   * @see com.elridor.eclipse.xtext.testExpression.impl.SimpleVariableAccessImpl
   * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getSimpleVariableAccess()
   * @generated
   */
  int SIMPLE_VARIABLE_ACCESS = 13;

  /**
   * The feature id for the '<em><b>Parameters</b></em>' containment reference list.
   * @generated
   * @ordered
   */
  int SIMPLE_VARIABLE_ACCESS__PARAMETERS = EXPRESSION__PARAMETERS;

  /**
   * The feature id for the '<em><b>Expr</b></em>' containment reference.
   * @generated
   * @ordered
   */
  int SIMPLE_VARIABLE_ACCESS__EXPR = EXPRESSION__EXPR;

  /**
   * The feature id for the '<em><b>Name</b></em>' attribute.
   * @generated
   * @ordered
   */
  int SIMPLE_VARIABLE_ACCESS__NAME = EXPRESSION_FEATURE_COUNT + 0;

  /**
   * The number of structural features of the '<em>Simple Variable Access</em>' class.
   * @generated
   * @ordered
   */
  int SIMPLE_VARIABLE_ACCESS_FEATURE_COUNT = EXPRESSION_FEATURE_COUNT + 1;

  /**
   * Returns the meta object for class '{@link com.elridor.eclipse.xtext.testExpression.TestExpression <em>Test Expression</em>}'.
   * @return the meta object for class '<em>Test Expression</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.TestExpression
   * @generated
   */
  EClass getTestExpression();

  /**
   * Returns the meta object for the containment reference list '{@link com.elridor.eclipse.xtext.testExpression.TestExpression#getBody <em>Body</em>}'.
   * @return the meta object for the containment reference list '<em>Body</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.TestExpression#getBody()
   * @see #getTestExpression()
   * @generated
   */
  EReference getTestExpression_Body();

  /**
   * Returns the meta object for class '{@link com.elridor.eclipse.xtext.testExpression.Expression <em>Expression</em>}'.
   * @return the meta object for class '<em>Expression</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.Expression
   * @generated
   */
  EClass getExpression();

  /**
   * Returns the meta object for the containment reference list '{@link com.elridor.eclipse.xtext.testExpression.Expression#getParameters <em>Parameters</em>}'.
   * @return the meta object for the containment reference list '<em>Parameters</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.Expression#getParameters()
   * @see #getExpression()
   * @generated
   */
  EReference getExpression_Parameters();

  /**
   * Returns the meta object for the containment reference '{@link com.elridor.eclipse.xtext.testExpression.Expression#getExpr <em>Expr</em>}'.
   * @return the meta object for the containment reference '<em>Expr</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.Expression#getExpr()
   * @see #getExpression()
   * @generated
   */
  EReference getExpression_Expr();

  /**
   * Returns the meta object for class '{@link com.elridor.eclipse.xtext.testExpression.BooleanLiteral <em>Boolean Literal</em>}'.
   * @return the meta object for class '<em>Boolean Literal</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.BooleanLiteral
   * @generated
   */
  EClass getBooleanLiteral();

  /**
   * Returns the meta object for the attribute '{@link com.elridor.eclipse.xtext.testExpression.BooleanLiteral#getValue <em>Value</em>}'.
   * @return the meta object for the attribute '<em>Value</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.BooleanLiteral#getValue()
   * @see #getBooleanLiteral()
   * @generated
   */
  EAttribute getBooleanLiteral_Value();

  /**
   * Returns the meta object for class '{@link com.elridor.eclipse.xtext.testExpression.IntegerLiteral <em>Integer Literal</em>}'.
   * @return the meta object for class '<em>Integer Literal</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.IntegerLiteral
   * @generated
   */
  EClass getIntegerLiteral();

  /**
   * Returns the meta object for the attribute '{@link com.elridor.eclipse.xtext.testExpression.IntegerLiteral#getValue <em>Value</em>}'.
   * @return the meta object for the attribute '<em>Value</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.IntegerLiteral#getValue()
   * @see #getIntegerLiteral()
   * @generated
   */
  EAttribute getIntegerLiteral_Value();

  /**
   * Returns the meta object for class '{@link com.elridor.eclipse.xtext.testExpression.StringLiteral <em>String Literal</em>}'.
   * @return the meta object for class '<em>String Literal</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.StringLiteral
   * @generated
   */
  EClass getStringLiteral();

  /**
   * Returns the meta object for the attribute '{@link com.elridor.eclipse.xtext.testExpression.StringLiteral#getValue <em>Value</em>}'.
   * @return the meta object for the attribute '<em>Value</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.StringLiteral#getValue()
   * @see #getStringLiteral()
   * @generated
   */
  EAttribute getStringLiteral_Value();

  /**
   * Returns the meta object for class '{@link com.elridor.eclipse.xtext.testExpression.RealLiteral <em>Real Literal</em>}'.
   * @return the meta object for class '<em>Real Literal</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.RealLiteral
   * @generated
   */
  EClass getRealLiteral();

  /**
   * Returns the meta object for the attribute '{@link com.elridor.eclipse.xtext.testExpression.RealLiteral#getValue <em>Value</em>}'.
   * @return the meta object for the attribute '<em>Value</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.RealLiteral#getValue()
   * @see #getRealLiteral()
   * @generated
   */
  EAttribute getRealLiteral_Value();

  /**
   * Returns the meta object for class '{@link com.elridor.eclipse.xtext.testExpression.NullLiteral <em>Null Literal</em>}'.
   * @return the meta object for class '<em>Null Literal</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.NullLiteral
   * @generated
   */
  EClass getNullLiteral();

  /**
   * Returns the meta object for class '{@link com.elridor.eclipse.xtext.testExpression.FreeText <em>Free Text</em>}'.
   * @return the meta object for class '<em>Free Text</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.FreeText
   * @generated
   */
  EClass getFreeText();

  /**
   * Returns the meta object for the attribute '{@link com.elridor.eclipse.xtext.testExpression.FreeText#getValue <em>Value</em>}'.
   * @return the meta object for the attribute '<em>Value</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.FreeText#getValue()
   * @see #getFreeText()
   * @generated
   */
  EAttribute getFreeText_Value();

  /**
   * Returns the meta object for class '{@link com.elridor.eclipse.xtext.testExpression.BinaryOpExpression <em>Binary Op Expression</em>}'.
   * @return the meta object for class '<em>Binary Op Expression</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.BinaryOpExpression
   * @generated
   */
  EClass getBinaryOpExpression();

  /**
   * Returns the meta object for the containment reference '{@link com.elridor.eclipse.xtext.testExpression.BinaryOpExpression#getLeftExpr <em>Left Expr</em>}'.
   * @return the meta object for the containment reference '<em>Left Expr</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.BinaryOpExpression#getLeftExpr()
   * @see #getBinaryOpExpression()
   * @generated
   */
  EReference getBinaryOpExpression_LeftExpr();

  /**
   * Returns the meta object for the attribute '{@link com.elridor.eclipse.xtext.testExpression.BinaryOpExpression#getFunctionName <em>Function Name</em>}'.
   * @return the meta object for the attribute '<em>Function Name</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.BinaryOpExpression#getFunctionName()
   * @see #getBinaryOpExpression()
   * @generated
   */
  EAttribute getBinaryOpExpression_FunctionName();

  /**
   * Returns the meta object for the containment reference '{@link com.elridor.eclipse.xtext.testExpression.BinaryOpExpression#getRightExpr <em>Right Expr</em>}'.
   * @return the meta object for the containment reference '<em>Right Expr</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.BinaryOpExpression#getRightExpr()
   * @see #getBinaryOpExpression()
   * @generated
   */
  EReference getBinaryOpExpression_RightExpr();

  /**
   * Returns the meta object for class '{@link com.elridor.eclipse.xtext.testExpression.FunctionCall <em>Function Call</em>}'.
   * @return the meta object for class '<em>Function Call</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.FunctionCall
   * @generated
   */
  EClass getFunctionCall();

  /**
   * Returns the meta object for the containment reference '{@link com.elridor.eclipse.xtext.testExpression.FunctionCall#getName <em>Name</em>}'.
   * @return the meta object for the containment reference '<em>Name</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.FunctionCall#getName()
   * @see #getFunctionCall()
   * @generated
   */
  EReference getFunctionCall_Name();

  /**
   * Returns the meta object for the containment reference '{@link com.elridor.eclipse.xtext.testExpression.FunctionCall#getParameterList <em>Parameter List</em>}'.
   * @return the meta object for the containment reference '<em>Parameter List</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.FunctionCall#getParameterList()
   * @see #getFunctionCall()
   * @generated
   */
  EReference getFunctionCall_ParameterList();

  /**
   * Returns the meta object for class '{@link com.elridor.eclipse.xtext.testExpression.ToplevelVariableAccess <em>Toplevel Variable Access</em>}'.
   * @return the meta object for class '<em>Toplevel Variable Access</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.ToplevelVariableAccess
   * @generated
   */
  EClass getToplevelVariableAccess();

  /**
   * Returns the meta object for the containment reference '{@link com.elridor.eclipse.xtext.testExpression.ToplevelVariableAccess#getQualifiedVariableAccess <em>Qualified Variable Access</em>}'.
   * @return the meta object for the containment reference '<em>Qualified Variable Access</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.ToplevelVariableAccess#getQualifiedVariableAccess()
   * @see #getToplevelVariableAccess()
   * @generated
   */
  EReference getToplevelVariableAccess_QualifiedVariableAccess();

  /**
   * Returns the meta object for class '{@link com.elridor.eclipse.xtext.testExpression.QualifiedVariableAccess <em>Qualified Variable Access</em>}'.
   * @return the meta object for class '<em>Qualified Variable Access</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.QualifiedVariableAccess
   * @generated
   */
  EClass getQualifiedVariableAccess();

  /**
   * Returns the meta object for the containment reference list '{@link com.elridor.eclipse.xtext.testExpression.QualifiedVariableAccess#getPaths <em>Paths</em>}'.
   * @return the meta object for the containment reference list '<em>Paths</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.QualifiedVariableAccess#getPaths()
   * @see #getQualifiedVariableAccess()
   * @generated
   */
  EReference getQualifiedVariableAccess_Paths();

  /**
   * Returns the meta object for class '{@link com.elridor.eclipse.xtext.testExpression.FilteredVariableAccess <em>Filtered Variable Access</em>}'.
   * @return the meta object for class '<em>Filtered Variable Access</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.FilteredVariableAccess
   * @generated
   */
  EClass getFilteredVariableAccess();

  /**
   * Returns the meta object for the containment reference '{@link com.elridor.eclipse.xtext.testExpression.FilteredVariableAccess#getParentVariable <em>Parent Variable</em>}'.
   * @return the meta object for the containment reference '<em>Parent Variable</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.FilteredVariableAccess#getParentVariable()
   * @see #getFilteredVariableAccess()
   * @generated
   */
  EReference getFilteredVariableAccess_ParentVariable();

  /**
   * Returns the meta object for the containment reference '{@link com.elridor.eclipse.xtext.testExpression.FilteredVariableAccess#getFilter <em>Filter</em>}'.
   * @return the meta object for the containment reference '<em>Filter</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.FilteredVariableAccess#getFilter()
   * @see #getFilteredVariableAccess()
   * @generated
   */
  EReference getFilteredVariableAccess_Filter();

  /**
   * Returns the meta object for class '{@link com.elridor.eclipse.xtext.testExpression.SimpleVariableAccess <em>Simple Variable Access</em>}'.
   * @return the meta object for class '<em>Simple Variable Access</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.SimpleVariableAccess
   * @generated
   */
  EClass getSimpleVariableAccess();

  /**
   * Returns the meta object for the attribute '{@link com.elridor.eclipse.xtext.testExpression.SimpleVariableAccess#getName <em>Name</em>}'.
   * @return the meta object for the attribute '<em>Name</em>'.
   * @see com.elridor.eclipse.xtext.testExpression.SimpleVariableAccess#getName()
   * @see #getSimpleVariableAccess()
   * @generated
   */
  EAttribute getSimpleVariableAccess_Name();

  /**
   * Returns the factory that creates the instances of the model.
   * @return the factory that creates the instances of the model.
   * @generated
   */
  TestExpressionFactory getTestExpressionFactory();

  /**
   * Defines literals for the meta objects that represent
   * <ul>
   *   <li>each class,</li>
   *   <li>and each feature of each class</li>
   * </ul>
   * @generated
   */
  interface Literals
  {
    /**
     * The meta object literal for the '{@link com.elridor.eclipse.xtext.testExpression.impl.TestExpressionImpl <em>Test Expression</em>}' class.
     * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionImpl
     * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getTestExpression()
     * @generated
     */
    EClass TEST_EXPRESSION = eINSTANCE.getTestExpression();

    /**
     * The meta object literal for the '<em><b>Body</b></em>' containment reference list feature.
     * @generated
     */
    EReference TEST_EXPRESSION__BODY = eINSTANCE.getTestExpression_Body();

    /**
     * The meta object literal for the '{@link com.elridor.eclipse.xtext.testExpression.impl.ExpressionImpl <em>Expression</em>}' class.
     * @see com.elridor.eclipse.xtext.testExpression.impl.ExpressionImpl
     * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getExpression()
     * @generated
     */
    EClass EXPRESSION = eINSTANCE.getExpression();

    /**
     * The meta object literal for the '<em><b>Parameters</b></em>' containment reference list feature.
     * @generated
     */
    EReference EXPRESSION__PARAMETERS = eINSTANCE.getExpression_Parameters();

    /**
     * The meta object literal for the '<em><b>Expr</b></em>' containment reference feature.
     * @generated
     */
    EReference EXPRESSION__EXPR = eINSTANCE.getExpression_Expr();

    /**
     * The meta object literal for the '{@link com.elridor.eclipse.xtext.testExpression.impl.BooleanLiteralImpl <em>Boolean Literal</em>}' class.
     * @see com.elridor.eclipse.xtext.testExpression.impl.BooleanLiteralImpl
     * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getBooleanLiteral()
     * @generated
     */
    EClass BOOLEAN_LITERAL = eINSTANCE.getBooleanLiteral();

    /**
     * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
     * @generated
     */
    EAttribute BOOLEAN_LITERAL__VALUE = eINSTANCE.getBooleanLiteral_Value();

    /**
     * The meta object literal for the '{@link com.elridor.eclipse.xtext.testExpression.impl.IntegerLiteralImpl <em>Integer Literal</em>}' class.
     * @see com.elridor.eclipse.xtext.testExpression.impl.IntegerLiteralImpl
     * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getIntegerLiteral()
     * @generated
     */
    EClass INTEGER_LITERAL = eINSTANCE.getIntegerLiteral();

    /**
     * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
     * @generated
     */
    EAttribute INTEGER_LITERAL__VALUE = eINSTANCE.getIntegerLiteral_Value();

    /**
     * The meta object literal for the '{@link com.elridor.eclipse.xtext.testExpression.impl.StringLiteralImpl <em>String Literal</em>}' class.
     * @see com.elridor.eclipse.xtext.testExpression.impl.StringLiteralImpl
     * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getStringLiteral()
     * @generated
     */
    EClass STRING_LITERAL = eINSTANCE.getStringLiteral();

    /**
     * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
     * @generated
     */
    EAttribute STRING_LITERAL__VALUE = eINSTANCE.getStringLiteral_Value();

    /**
     * The meta object literal for the '{@link com.elridor.eclipse.xtext.testExpression.impl.RealLiteralImpl <em>Real Literal</em>}' class.
     * @see com.elridor.eclipse.xtext.testExpression.impl.RealLiteralImpl
     * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getRealLiteral()
     * @generated
     */
    EClass REAL_LITERAL = eINSTANCE.getRealLiteral();

    /**
     * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
     * @generated
     */
    EAttribute REAL_LITERAL__VALUE = eINSTANCE.getRealLiteral_Value();

    /**
     * The meta object literal for the '{@link com.elridor.eclipse.xtext.testExpression.impl.NullLiteralImpl <em>Null Literal</em>}' class.
     * @see com.elridor.eclipse.xtext.testExpression.impl.NullLiteralImpl
     * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getNullLiteral()
     * @generated
     */
    EClass NULL_LITERAL = eINSTANCE.getNullLiteral();

    /**
     * The meta object literal for the '{@link com.elridor.eclipse.xtext.testExpression.impl.FreeTextImpl <em>Free Text</em>}' class.
     * @see com.elridor.eclipse.xtext.testExpression.impl.FreeTextImpl
     * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getFreeText()
     * @generated
     */
    EClass FREE_TEXT = eINSTANCE.getFreeText();

    /**
     * The meta object literal for the '<em><b>Value</b></em>' attribute feature.
     * @generated
     */
    EAttribute FREE_TEXT__VALUE = eINSTANCE.getFreeText_Value();

    /**
     * The meta object literal for the '{@link com.elridor.eclipse.xtext.testExpression.impl.BinaryOpExpressionImpl <em>Binary Op Expression</em>}' class.
     * @see com.elridor.eclipse.xtext.testExpression.impl.BinaryOpExpressionImpl
     * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getBinaryOpExpression()
     * @generated
     */
    EClass BINARY_OP_EXPRESSION = eINSTANCE.getBinaryOpExpression();

    /**
     * The meta object literal for the '<em><b>Left Expr</b></em>' containment reference feature.
     * @generated
     */
    EReference BINARY_OP_EXPRESSION__LEFT_EXPR = eINSTANCE.getBinaryOpExpression_LeftExpr();

    /**
     * The meta object literal for the '<em><b>Function Name</b></em>' attribute feature.
     * @generated
     */
    EAttribute BINARY_OP_EXPRESSION__FUNCTION_NAME = eINSTANCE.getBinaryOpExpression_FunctionName();

    /**
     * The meta object literal for the '<em><b>Right Expr</b></em>' containment reference feature.
     * @generated
     */
    EReference BINARY_OP_EXPRESSION__RIGHT_EXPR = eINSTANCE.getBinaryOpExpression_RightExpr();

    /**
     * The meta object literal for the '{@link com.elridor.eclipse.xtext.testExpression.impl.FunctionCallImpl <em>Function Call</em>}' class.
     * @see com.elridor.eclipse.xtext.testExpression.impl.FunctionCallImpl
     * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getFunctionCall()
     * @generated
     */
    EClass FUNCTION_CALL = eINSTANCE.getFunctionCall();

    /**
     * The meta object literal for the '<em><b>Name</b></em>' containment reference feature.
     * @generated
     */
    EReference FUNCTION_CALL__NAME = eINSTANCE.getFunctionCall_Name();

    /**
     * The meta object literal for the '<em><b>Parameter List</b></em>' containment reference feature.
     * @generated
     */
    EReference FUNCTION_CALL__PARAMETER_LIST = eINSTANCE.getFunctionCall_ParameterList();

    /**
     * The meta object literal for the '{@link com.elridor.eclipse.xtext.testExpression.impl.ToplevelVariableAccessImpl <em>Toplevel Variable Access</em>}' class.
     * @see com.elridor.eclipse.xtext.testExpression.impl.ToplevelVariableAccessImpl
     * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getToplevelVariableAccess()
     * @generated
     */
    EClass TOPLEVEL_VARIABLE_ACCESS = eINSTANCE.getToplevelVariableAccess();

    /**
     * The meta object literal for the '<em><b>Qualified Variable Access</b></em>' containment reference feature.
     * @generated
     */
    EReference TOPLEVEL_VARIABLE_ACCESS__QUALIFIED_VARIABLE_ACCESS = eINSTANCE.getToplevelVariableAccess_QualifiedVariableAccess();

    /**
     * The meta object literal for the '{@link com.elridor.eclipse.xtext.testExpression.impl.QualifiedVariableAccessImpl <em>Qualified Variable Access</em>}' class.
     * @see com.elridor.eclipse.xtext.testExpression.impl.QualifiedVariableAccessImpl
     * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getQualifiedVariableAccess()
     * @generated
     */
    EClass QUALIFIED_VARIABLE_ACCESS = eINSTANCE.getQualifiedVariableAccess();

    /**
     * The meta object literal for the '<em><b>Paths</b></em>' containment reference list feature.
     * @generated
     */
    EReference QUALIFIED_VARIABLE_ACCESS__PATHS = eINSTANCE.getQualifiedVariableAccess_Paths();

    /**
     * The meta object literal for the '{@link com.elridor.eclipse.xtext.testExpression.impl.FilteredVariableAccessImpl <em>Filtered Variable Access</em>}' class.
     * @see com.elridor.eclipse.xtext.testExpression.impl.FilteredVariableAccessImpl
     * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getFilteredVariableAccess()
     * @generated
     */
    EClass FILTERED_VARIABLE_ACCESS = eINSTANCE.getFilteredVariableAccess();

    /**
     * The meta object literal for the '<em><b>Parent Variable</b></em>' containment reference feature.
     * @generated
     */
    EReference FILTERED_VARIABLE_ACCESS__PARENT_VARIABLE = eINSTANCE.getFilteredVariableAccess_ParentVariable();

    /**
     * The meta object literal for the '<em><b>Filter</b></em>' containment reference feature.
     * @generated
     */
    EReference FILTERED_VARIABLE_ACCESS__FILTER = eINSTANCE.getFilteredVariableAccess_Filter();

    /**
     * The meta object literal for the '{@link com.elridor.eclipse.xtext.testExpression.impl.SimpleVariableAccessImpl <em>Simple Variable Access</em>}' class.
     * @see com.elridor.eclipse.xtext.testExpression.impl.SimpleVariableAccessImpl
     * @see com.elridor.eclipse.xtext.testExpression.impl.TestExpressionPackageImpl#getSimpleVariableAccess()
     * @generated
     */
    EClass SIMPLE_VARIABLE_ACCESS = eINSTANCE.getSimpleVariableAccess();

    /**
     * The meta object literal for the '<em><b>Name</b></em>' attribute feature.
     * @generated
     */
    EAttribute SIMPLE_VARIABLE_ACCESS__NAME = eINSTANCE.getSimpleVariableAccess_Name();

  }

} //TestExpressionPackage
