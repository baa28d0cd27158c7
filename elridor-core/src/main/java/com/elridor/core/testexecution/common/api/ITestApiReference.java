package com.elridor.core.testexecution.common.api;

import com.elridor.core.model.base.api.IIdentifier;
import com.elridor.core.model.base.api.IReference;

/**
 * Names a test API and the container that offers it.
 */
public interface ITestApiReference extends IReference {
	String getTestExecutionContainerId();

	IIdentifier getTestApiId();
}
