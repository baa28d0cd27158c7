/*
 * Wires the TestExpression language's runtime services into Xtext through Guice, covering parsing,
 * lexing, serialization, scoping, validation, indexing, generation and formatting. The configure
 * method first loads a properties resource into a shared field. It then lets the inherited
 * configure reflectively call the bind, provide and configure methods here. A bind method that
 * returns a class maps its interface to that class, and a configure method receives the Binder
 * directly. TestExpressionRuntimeModule overrides a single bind method to swap one service.
 */
package com.elridor.eclipse.xtext;

import com.google.inject.Binder;
import com.google.inject.Provider;
import com.google.inject.name.Names;
import com.elridor.eclipse.xtext.formatting.TestExpressionFormatter;
import com.elridor.eclipse.xtext.generator.TestExpressionGenerator;
import com.elridor.eclipse.xtext.parser.antlr.TestExpressionAntlrTokenFileProvider;
import com.elridor.eclipse.xtext.parser.antlr.TestExpressionParser;
import com.elridor.eclipse.xtext.parser.antlr.internal.InternalTestExpressionLexer;
import com.elridor.eclipse.xtext.scoping.TestExpressionScopeProvider;
import com.elridor.eclipse.xtext.serializer.TestExpressionSemanticSequencer;
import com.elridor.eclipse.xtext.serializer.TestExpressionSyntacticSequencer;
import com.elridor.eclipse.xtext.services.TestExpressionGrammarAccess;
import com.elridor.eclipse.xtext.validation.TestExpressionJavaValidator;

import java.util.Properties;

import org.eclipse.xtext.Constants;
import org.eclipse.xtext.IGrammarAccess;
import org.eclipse.xtext.common.types.DefaultCommonTypesRuntimeModule;
import org.eclipse.xtext.common.types.xtext.TypesAwareDefaultGlobalScopeProvider;
import org.eclipse.xtext.formatting.IFormatter;
import org.eclipse.xtext.generator.IGenerator;
import org.eclipse.xtext.naming.DefaultDeclarativeQualifiedNameProvider;
import org.eclipse.xtext.naming.IQualifiedNameProvider;
import org.eclipse.xtext.parser.IParser;
import org.eclipse.xtext.parser.ITokenToStringConverter;
import org.eclipse.xtext.parser.antlr.AntlrTokenDefProvider;
import org.eclipse.xtext.parser.antlr.AntlrTokenToStringConverter;
import org.eclipse.xtext.parser.antlr.IAntlrTokenFileProvider;
import org.eclipse.xtext.parser.antlr.ITokenDefProvider;
import org.eclipse.xtext.parser.antlr.Lexer;
import org.eclipse.xtext.parser.antlr.LexerBindings;
import org.eclipse.xtext.parser.antlr.LexerProvider;
import org.eclipse.xtext.resource.IContainer;
import org.eclipse.xtext.resource.IResourceDescriptions;
import org.eclipse.xtext.resource.containers.IAllContainersState;
import org.eclipse.xtext.resource.containers.ResourceSetBasedAllContainersStateProvider;
import org.eclipse.xtext.resource.containers.StateBasedContainerManager;
import org.eclipse.xtext.resource.impl.ResourceDescriptionsProvider;
import org.eclipse.xtext.resource.impl.ResourceSetBasedResourceDescriptions;
import org.eclipse.xtext.scoping.IGlobalScopeProvider;
import org.eclipse.xtext.scoping.IScopeProvider;
import org.eclipse.xtext.scoping.IgnoreCaseLinking;
import org.eclipse.xtext.scoping.impl.AbstractDeclarativeScopeProvider;
import org.eclipse.xtext.scoping.impl.ImportedNamespaceAwareLocalScopeProvider;
import org.eclipse.xtext.serializer.ISerializer;
import org.eclipse.xtext.serializer.impl.Serializer;
import org.eclipse.xtext.serializer.sequencer.ISemanticSequencer;
import org.eclipse.xtext.serializer.sequencer.ISyntacticSequencer;
import org.eclipse.xtext.service.SingletonBinding;

@SuppressWarnings("all")
public abstract class AbstractTestExpressionRuntimeModule extends DefaultCommonTypesRuntimeModule {
	/**
	 * Stays null until configure runs, and also if no properties resource could be loaded;
	 * configureFileExtensions treats null as no override.
	 */
	protected Properties properties = null;
	
	@Override
	public void configure(Binder binder) {
		// This must come before super.configure, since that call is what invokes
		// configureFileExtensions, which reads this field; the other order would always see no
		// properties.
		properties = tryBindProperties(binder, "com/elridor/eclipse/xtext/TestExpression.properties");
		super.configure(binder);
	}

	public void configureLanguageName(Binder binder) {
		binder.bind(String.class).annotatedWith(Names.named(Constants.LANGUAGE_NAME)).toInstance("com.elridor.eclipse.xtext.TestExpression");
	}
	
	public void configureFileExtensions(Binder binder) {
		// The default extension is bound only when the properties give none, because a value from
		// the properties is already bound under that name and Guice rejects a second binding for
		// the same key; with no properties resource, files ending in .testexpression are used.
		if (properties == null || properties.getProperty(Constants.FILE_EXTENSIONS) == null)
			binder.bind(String.class).annotatedWith(Names.named(Constants.FILE_EXTENSIONS)).toInstance("testexpression");
	}
	
	public ClassLoader bindClassLoaderToInstance() {
		// getClass() resolves to the concrete subclass, such as TestExpressionRuntimeModule, so
		// this is the loader of the language's own module.
		return getClass().getClassLoader();
	}
	
	public Class<? extends IGrammarAccess> bindIGrammarAccess() {
		return TestExpressionGrammarAccess.class;
	}
	
	public Class<? extends ISemanticSequencer> bindISemanticSequencer() {
		return TestExpressionSemanticSequencer.class;
	}
	
	public Class<? extends ISyntacticSequencer> bindISyntacticSequencer() {
		return TestExpressionSyntacticSequencer.class;
	}
	
	public Class<? extends ISerializer> bindISerializer() {
		return Serializer.class;
	}
	
	public Class<? extends IParser> bindIParser() {
		return TestExpressionParser.class;
	}
	
	public Class<? extends ITokenToStringConverter> bindITokenToStringConverter() {
		return AntlrTokenToStringConverter.class;
	}
	
	public Class<? extends IAntlrTokenFileProvider> bindIAntlrTokenFileProvider() {
		return TestExpressionAntlrTokenFileProvider.class;
	}
	
	public Class<? extends Lexer> bindLexer() {
		return InternalTestExpressionLexer.class;
	}
	
	public Provider<InternalTestExpressionLexer> provideInternalTestExpressionLexer() {
		return LexerProvider.create(InternalTestExpressionLexer.class);
	}
	
	/**
	 * Code that asks for the lexer by the RUNTIME name gets the same InternalTestExpressionLexer
	 * as the unnamed Lexer binding.
	 */
	public void configureRuntimeLexer(Binder binder) {
		binder.bind(Lexer.class)
			.annotatedWith(Names.named(LexerBindings.RUNTIME))
			.to(InternalTestExpressionLexer.class);
	}
	
	public Class<? extends ITokenDefProvider> bindITokenDefProvider() {
		return AntlrTokenDefProvider.class;
	}
	
	/**
	 * As an eager singleton, the validator is created once when the injector is built rather than
	 * on first request.
	 */
	@SingletonBinding(eager = true)
	public Class<? extends TestExpressionJavaValidator> bindTestExpressionJavaValidator() {
		return TestExpressionJavaValidator.class;
	}
	
	public Class<? extends IScopeProvider> bindIScopeProvider() {
		return TestExpressionScopeProvider.class;
	}
	
	/**
	 * A scope provider that looks up its delegate under NAMED_DELEGATE receives the
	 * imported-namespace-aware local scope provider, which resolves names through import
	 * declarations.
	 */
	public void configureIScopeProviderDelegate(Binder binder) {
		binder.bind(IScopeProvider.class).annotatedWith(Names.named(AbstractDeclarativeScopeProvider.NAMED_DELEGATE)).to(ImportedNamespaceAwareLocalScopeProvider.class);
	}

	public void configureIgnoreCaseLinking(Binder binder) {
		// Binding false makes linking case-sensitive, so a reference to Foo does not resolve to an
		// element named foo.
		binder.bindConstant().annotatedWith(IgnoreCaseLinking.class).to(false);
	}
	
	public Class<? extends IQualifiedNameProvider> bindIQualifiedNameProvider() {
		return DefaultDeclarativeQualifiedNameProvider.class;
	}
	
	/**
	 * The $ in the method name stands for the nested type IContainer.Manager; the visible
	 * containers come from a state computed over the current resource set.
	 */
	public Class<? extends IContainer.Manager> bindIContainer$Manager() {
		return StateBasedContainerManager.class;
	}
	
	public Class<? extends IAllContainersState.Provider> bindIAllContainersState$Provider() {
		return ResourceSetBasedAllContainersStateProvider.class;
	}
	
	/**
	 * Both the default and the persisted descriptions are backed by the resource set's contents,
	 * so linking sees only resources loaded into the same set.
	 */
	public void configureIResourceDescriptions(Binder binder) {
		binder.bind(IResourceDescriptions.class).to(ResourceSetBasedResourceDescriptions.class);
	}
	
	public void configureIResourceDescriptionsPersisted(Binder binder) {
		binder.bind(IResourceDescriptions.class).annotatedWith(Names.named(ResourceDescriptionsProvider.PERSISTED_DESCRIPTIONS)).to(ResourceSetBasedResourceDescriptions.class);
	}
	
	public Class<? extends IGenerator> bindIGenerator() {
		return TestExpressionGenerator.class;
	}
	
	public Class<? extends IFormatter> bindIFormatter() {
		return TestExpressionFormatter.class;
	}
	
	/**
	 * This global scope can also resolve references to Java types.
	 */
	public Class<? extends IGlobalScopeProvider> bindIGlobalScopeProvider() {
		return TypesAwareDefaultGlobalScopeProvider.class;
	}
	
	
}
