package com.elridor.eclipse.xtext;

/**
 * Initialization support for running Xtext languages in standalone applications.
 */
public class TestExpressionStandaloneSetup extends TestExpressionStandaloneSetupGenerated{

	/**
	 * Builds the injector and registers the language in EMF's global registries.
	 */
	public static void doSetup() {
		new TestExpressionStandaloneSetup().createInjectorAndDoEMFRegistration();
	}
	
	public static void main(String[] args) {
	}
}
