/*
 * Implements the Xtext generator hook with an empty doGenerate, so building a resource writes no
 * files.
 */
package com.elridor.eclipse.xtext.generator;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.generator.IFileSystemAccess;
import org.eclipse.xtext.generator.IGenerator;

public class TestExpressionGenerator implements IGenerator {
	
	@Override
	public void doGenerate(Resource resource, IFileSystemAccess fsa) {
	}
}
