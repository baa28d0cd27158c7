package com.elridor.core.model.base.api;

/**
 * A part of a screen context that is entered within it, such as a frame.
 */
public abstract class UiScreenSubContext {
}
