package com.elridor.core.model.base.api;

/**
 * Starts and stops browser sessions for a kind of browser configuration. Implementations are
 * registered as OSGi services; the first whose appliesFor answers true is used.
 */
public interface IRuntimeBrowserConfigurationService {

	boolean appliesFor(IRuntimeConfiguration runtimeConfiguration, ISelectedBrowserConfiguration browserConfiguration);

	IRuntimeBrowserContext create(ISelectedBrowserConfiguration browserConfiguration, IRuntimeConfiguration runtimeConfiguration, IConnectionDetails connectionDetails,
			String connectionResultName, String baseUrl, long runId, int subSessionId, boolean reuseSession, boolean privateBrowsingMode, boolean disableTestAuthoringMode) throws Exception;

	void close(IRuntimeConfiguration runtimeConfiguration, IRuntimeBrowserContext browserContext);
}
