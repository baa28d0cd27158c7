package com.elridor.eclipse.chrome.ide.model.message;

/**
 * A request from X to Y.
 *
 */
public interface IChromeIdeRequest extends IChromeIdeMessage {
}
