package com.elridor.core.model.base.api;

/**
 * Refers to a model object without holding it.
 */
public interface IReference {
}
