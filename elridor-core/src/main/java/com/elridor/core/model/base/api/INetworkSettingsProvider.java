package com.elridor.core.model.base.api;

/**
 * Network settings (such as a proxy) for reaching a target URL.
 */
public interface INetworkSettingsProvider {
}
