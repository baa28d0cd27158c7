/*
 * Relies wholly on the inherited declarative scoping and adds no scope methods.
 */
package com.elridor.eclipse.xtext.scoping;

import org.eclipse.xtext.scoping.impl.AbstractDeclarativeScopeProvider;

public class TestExpressionScopeProvider extends AbstractDeclarativeScopeProvider {

}
