package com.elridor.core.model.base.api;

/**
 * The format a result value is stored in.
 */
public enum ValueFormat {
}
