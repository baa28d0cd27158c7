package com.elridor.core.model.base.api;

/**
 * A piece of work run by the execution service or, with a null context, by the lock manager.
 */
public interface IExecutable {

	void run(IRuntimeConfiguration runtimeConfiguration, IExecutionContext executionContext) throws Exception;
}
