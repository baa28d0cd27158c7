/*
 * Something that can give the URL of its secure store.
 */
package com.elridor.core.model.base.api;

import java.net.URL;

public interface IHasSecureStoreLocation {
	URL getSecureStoreUrl();
}
