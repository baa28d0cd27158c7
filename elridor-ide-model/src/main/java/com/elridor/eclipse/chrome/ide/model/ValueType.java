/*
 * Carries a value type's id and constraint list between the core model and the editor, and turns
 * them back into a concrete core IValueType through toValueType.
 */
package com.elridor.eclipse.chrome.ide.model;

import com.elridor.core.model.base.api.IValueType;
import com.elridor.core.model.base.api.IValueTypeConstraint;
import com.elridor.core.model.base.java.BooleanValueType;
import com.elridor.core.model.base.java.ButtonValueType;
import com.elridor.core.model.base.java.ChoiceValueType;
import com.elridor.core.model.base.java.DateTimeValueType;
import com.elridor.core.model.base.java.DateValueType;
import com.elridor.core.model.base.java.LinkValueType;
import com.elridor.core.model.base.java.NumericValueType;
import com.elridor.core.model.base.java.TextValueType;
import com.elridor.core.support.java.CollectionSupport;

import java.util.ArrayList;
import java.util.List;

public class ValueType {
    private String id;
    private List<ValueTypeConstraint> valueTypeConstraints;
    /**
     * Leaves id and constraints null; toValueType then yields a text type with no constraints.
     */
    public ValueType() {
        
    }
    public ValueType(String vtId, List<IValueTypeConstraint> valueTypeConstraints) {
        this.id = vtId;
        // A null constraint list leaves the field null, whereas the IValueType constructor always
        // creates a list.
        if(valueTypeConstraints != null) {
            this.valueTypeConstraints = new ArrayList<>();
            for(IValueTypeConstraint vtc : valueTypeConstraints) {
                this.valueTypeConstraints.add(new ValueTypeConstraint(vtc));
            }
        }
    }
    public ValueType(IValueType valueType) {
        this.id = valueType.getName();
        this.valueTypeConstraints = new ArrayList<>();
        // The list is created before the loop, so it exists even when the source has no
        // constraints.
        for(IValueTypeConstraint vtc : CollectionSupport.safeIterable(valueType.getValueTypeConstraints())){
            this.valueTypeConstraints.add(new ValueTypeConstraint(vtc));
        }
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public List<ValueTypeConstraint> getValueTypeConstraints() {
        return valueTypeConstraints;
    }
    public void setValueTypeConstraints(List<ValueTypeConstraint> valueTypeConstraints) {
        this.valueTypeConstraints = valueTypeConstraints;
    }
    
    public IValueType toValueType() {
        final IValueType result;
        // Matching is exact and case-sensitive, and comparing from the literal side keeps a null
        // id safe to test. Any id not listed, including null, falls back to TextValueType.
        // Example: "numeric" gives NumericValueType, while "Numeric" gives TextValueType.
        if("boolean".equals(getId())) result = new BooleanValueType();
        else if("button".equals(getId())) result = new ButtonValueType();
        else if("link".equals(getId())) result = new LinkValueType();
        else if("choice".equals(getId())) result = new ChoiceValueType();
        else if("date".equals(getId())) result = new DateValueType();
        else if("dateTime".equals(getId())) result = new DateTimeValueType();
        else if("numeric".equals(getId())) result = new NumericValueType();
        else result = new TextValueType();
        
        // Each constraint is passed on as its id and value pair; a null list adds none.
        if(valueTypeConstraints != null) {
            for(ValueTypeConstraint constraint : valueTypeConstraints) {
                result.addValueTypeConstraint(constraint.getId(), constraint.getValue()); 
            }
        }
        
        return result;
    }
}
