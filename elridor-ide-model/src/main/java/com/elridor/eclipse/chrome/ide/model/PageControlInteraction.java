/*
 * Builds a view of one ITestMethod. Its name becomes the id, its title is kept, and each of its
 * parameters is wrapped in a PageControlInteractionParameter.
 */
package com.elridor.eclipse.chrome.ide.model;

import com.elridor.core.model.base.api.IParameter;
import com.elridor.core.model.base.api.ITestMethod;

import java.util.ArrayList;
import java.util.List;

public class PageControlInteraction {

    public String id;
    public String title;

    public List<PageControlInteractionParameter> parameters;

    public PageControlInteraction(ITestMethod testMethod) {

        this.id = testMethod.getName();
        this.title = testMethod.getTitle();

        // The list is created before the null check, so a method with null parameters gives an
        // empty list, not null. The order follows getParameters().
        this.parameters = new ArrayList<PageControlInteractionParameter>();
        if (testMethod.getParameters() != null) {
            for (IParameter parameter : testMethod.getParameters()) {

                PageControlInteractionParameter controlInteractionParameter = new PageControlInteractionParameter(parameter);
                this.parameters.add(controlInteractionParameter);
            }
        }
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

    /**
     * @return the parameters
     */
    public List<PageControlInteractionParameter> getParameters() {

        return parameters;
    }

    /**
     * @param parameters the parameters to set
     */
    public void setParameters(List<PageControlInteractionParameter> parameters) {

        // Stores the given list itself, which may be null, in place of the list built by the
        // constructor.
        this.parameters = parameters;
    }

}
