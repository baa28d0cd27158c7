/*
 * Copies an IValueTypeConstraint's id and value into a standalone mutable bean.
 */
package com.elridor.eclipse.chrome.ide.model;

import com.elridor.core.model.base.api.IValueTypeConstraint;

public class ValueTypeConstraint {
    private String id;
    private String value;

    public ValueTypeConstraint() {
    }

    /**
     * Reads the source once, so later changes to it do not show here; a null constraint throws
     * NullPointerException.
     */
    public ValueTypeConstraint(IValueTypeConstraint constraint) {
        this.id = constraint.getId();
        this.value = constraint.getValue();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
