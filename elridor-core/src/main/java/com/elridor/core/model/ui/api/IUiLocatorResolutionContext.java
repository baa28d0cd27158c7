package com.elridor.core.model.ui.api;

/**
 * The context in which UI locators are resolved. It caches values, such as the parsed page
 * source, for the duration of one resolution.
 */
public interface IUiLocatorResolutionContext {

	Object getCachedValue(String key);

	void setCachedValue(String key, Object value);
}
