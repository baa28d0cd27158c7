/*
 * Names four message endpoints; declaration order fixes each constant's ordinal.
 */
package com.elridor.eclipse.chrome.ide.model.message;

public enum ChromeIdeMessageTarget {
    Provar,
    Background,
    Frame,
    Tool
}
