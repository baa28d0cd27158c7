/*
 * Declares no state or behaviour, so instances carry only their type.
 */
package com.elridor.eclipse.chrome.ide.model;

public class PageItemReference {
}
