package com.elridor.core.model.api.api;

import com.elridor.core.model.base.api.IParameter;

import java.util.List;

/**
 * A parameter made of child parameters.
 */
public interface ITestApiCompoundParameter extends IParameter {
	List<IParameter> getParameters();
}
