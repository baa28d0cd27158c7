/*
 * Copies an IParameter's name and title into a bean whose fields are public, so callers can read
 * or change them directly as well as through the getters and setters.
 */
package com.elridor.eclipse.chrome.ide.model;

import com.elridor.core.model.base.api.IParameter;

public class PageControlInteractionParameter {

    public String id;
    public String title;

    /**
     * Copies the parameter's name into id, and copies its title.
     */
    public PageControlInteractionParameter(IParameter parameter) {

        // A null parameter throws NullPointerException on this first call.
        this.id = parameter.getName();
        this.title = parameter.getTitle();
    }

    public String getId() {

        return id;
    }

    public void setId(String id) {

        this.id = id;
    }

    public String getTitle() {

        return title;
    }

    public void setTitle(String title) {

        this.title = title;
    }
}
