package com.elridor.core.model.ui.api;

/**
 * A facet of a UI control that an interaction is aimed at.
 */
public interface UiFacet {
}
