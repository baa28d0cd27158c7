/*
 * Starts the TestExpression language outside the Equinox extension registry. It sets up Terminals,
 * builds a Guice injector from TestExpressionRuntimeModule, and then registers the EMF package,
 * resource factory and service provider in the global registries.
 */
package com.elridor.eclipse.xtext;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.elridor.eclipse.xtext.testExpression.TestExpressionPackage;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.ISetup;
import org.eclipse.xtext.common.TerminalsStandaloneSetup;
import org.eclipse.xtext.resource.IResourceFactory;
import org.eclipse.xtext.resource.IResourceServiceProvider;

/**
 * Initialization support for running Xtext languages without Equinox extension registry.
 */
public class TestExpressionStandaloneSetupGenerated implements ISetup {

	@Override
	public Injector createInjectorAndDoEMFRegistration() {
		// This runs before the injector is built so that the Terminals language is registered
		// first.
		TerminalsStandaloneSetup.doSetup();

		Injector injector = createInjector();
		register(injector);
		return injector;
	}
	
	public Injector createInjector() {
		return Guice.createInjector(new TestExpressionRuntimeModule());
	}
	
	public void register(Injector injector) {
		// Registration is skipped when the namespace URI is already present, which keeps the
		// earlier package.
		if (!EPackage.Registry.INSTANCE.containsKey("http://www.elridor.com/xtext/TestExpression")) {
			EPackage.Registry.INSTANCE.put("http://www.elridor.com/xtext/TestExpression", TestExpressionPackage.eINSTANCE);
		}
		IResourceFactory resourceFactory = injector.getInstance(IResourceFactory.class);
		IResourceServiceProvider serviceProvider = injector.getInstance(IResourceServiceProvider.class);
		// Unlike the package, these extension mappings overwrite any existing entry for
		// testexpression.
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("testexpression", resourceFactory);
		IResourceServiceProvider.Registry.INSTANCE.getExtensionToFactoryMap().put("testexpression", serviceProvider);
	}
}
