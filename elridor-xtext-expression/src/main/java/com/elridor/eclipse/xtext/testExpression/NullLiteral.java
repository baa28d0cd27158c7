/*
 * Model node type for a null literal, adding no features beyond those inherited from Expression.
 */
package com.elridor.eclipse.xtext.testExpression;

public interface NullLiteral extends Expression
{
} // NullLiteral
