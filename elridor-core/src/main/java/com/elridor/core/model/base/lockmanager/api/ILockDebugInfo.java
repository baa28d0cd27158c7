package com.elridor.core.model.base.lockmanager.api;

import com.elridor.core.serialization.api.IPortable;

/**
 * Information carried with a lease for diagnosis only.
 */
public interface ILockDebugInfo extends IPortable {
}
