package com.elridor.core.testapi;

import com.elridor.core.model.base.api.IValue;
import com.elridor.core.model.base.api.ValueScope;

import java.util.Map;

/**
 * The variables of a run and the parameters of the call in progress.
 */
public interface IValueManager {
  Map<String, IValue> getParameterValues();

  IValue getVariable(String name);

  void setVariable(String name, Object value, ValueScope valueScope);

  Map<String, IValue> getCurrentExecutionResults();
}
