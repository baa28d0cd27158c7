/*
 * Flattens a core IParameter into plain public fields with matching accessors for the editor side.
 * The converting constructor copies the name, title, flags and group, and turns the direction enum
 * into its constant name. It also extracts the text content from remarks and summary, and keeps
 * only the first value type, converted with its constraints into a ValueType. The result-name flag
 * is read only when the source is an ITestApiParameter.
 */
package com.elridor.eclipse.chrome.ide.model;

import com.elridor.core.model.api.api.ITestApiParameter;
import com.elridor.core.model.base.api.IParameter;
import com.elridor.core.model.base.api.IValueType;
import com.elridor.core.support.java.CollectionSupport;

public class TestApiParameter {
    public String id;

    public String title;
    public ValueType valueType;
    public String defaultValue;
    public String paramDirection;
    public String paramGroupName;
    public boolean mandatory;
    public boolean internal;
    public boolean password;
    public String remarks;
    public String summary;
    /**
     * Not set by either constructor; starts null until setValue is called.
     */
    public String value;
    /**
     * Unlike the other fields this one is private, so it is reachable only through its accessor
     * pair.
     */
    private boolean isResultNameParameter;

    /**
     * Leaves every field at its default: null strings and valueType, false flags.
     */
    public TestApiParameter() {
    }
    
    public TestApiParameter(IParameter parameter) {
        // The id comes from the source's getName.
        this.id = parameter.getName();
        this.title = parameter.getTitle();
        this.defaultValue = parameter.getDefaultValue();
        
        // The source must have a non-null direction, since name() is called on it directly.
        this.paramDirection = parameter.getParameterDirection().name();
        this.paramGroupName = parameter.getParameterGroupName();
        this.mandatory = parameter.isMandatory();
        this.internal = parameter.isInternal();
        this.password = parameter.isPassword();

        // Remarks and summary stay null when the source has none.
        if(parameter.getRemarks() != null) this.remarks = parameter.getRemarks().getContent();
        if(parameter.getSummary() != null) this.summary = parameter.getSummary().getContent();
        
        // Any value types after the first are dropped; with none, valueType stays null.
        final IValueType firstValueType = CollectionSupport.first(parameter.getValueTypes());
        if (firstValueType != null) {
            // The ValueType constructor converts each constraint into a ValueTypeConstraint; a
            // null constraint list leaves its constraints null.
            this.valueType = new ValueType(firstValueType.getName(), firstValueType.getValueTypeConstraints());
        }
        // For other parameter types the flag keeps its default of false.
        if (parameter instanceof ITestApiParameter) {
            this.isResultNameParameter = ((ITestApiParameter) parameter).isResultNameParameter();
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
    public ValueType getValueType() {
        return valueType;
    }
    public void setValueType(ValueType valueType) {
        this.valueType = valueType;
    }
    public String getDefaultValue() {
        return defaultValue;
    }
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
    public String getParamDirection() {
        return paramDirection;
    }
    public void setParamDirection(String paramDirection) {
        this.paramDirection = paramDirection;
    }
    public String getParamGroupName() {
        return paramGroupName;
    }
    public void setParamGroupName(String paramGroupName) {
        this.paramGroupName = paramGroupName;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean isInternal() {
        return internal;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Determines if this parameter is to hold the name for result variable
     * e.g. Welcome.Checked_Checkbox_Is_Ticked
     */
    public boolean isResultNameParameter() {
        return isResultNameParameter;
    }

    public void setResultNameParameter(boolean isResultNameParameter) {
        this.isResultNameParameter = isResultNameParameter;
    }
    
    
}
