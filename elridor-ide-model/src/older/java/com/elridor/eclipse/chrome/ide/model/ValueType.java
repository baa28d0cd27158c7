/*
 * Carries a value type as a string id plus a list of ValueTypeConstraint entries, and converts it
 * back to a core IValueType. The constructor wraps each incoming IValueTypeConstraint in a
 * ValueTypeConstraint. toValueType picks an implementation by id and replays each constraint's id
 * and value onto it.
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

import java.util.ArrayList;
import java.util.List;

public class ValueType {
    private String id;
    private List<ValueTypeConstraint> valueTypeConstraints;

    public ValueType() {
    }

    /**
     * A null constraint list leaves valueTypeConstraints null rather than empty, and toValueType
     * then adds no constraints.
     */
    public ValueType(String vtId, List<IValueTypeConstraint> valueTypeConstraints) {
        this.id = vtId;
        if (valueTypeConstraints != null) {
            this.valueTypeConstraints = new ArrayList<>();
            for (IValueTypeConstraint vtc : valueTypeConstraints) {
                this.valueTypeConstraints.add(new ValueTypeConstraint(vtc));
            }
        }
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<ValueTypeConstraint> getValueTypeConstraints() {
        return this.valueTypeConstraints;
    }

    public void setValueTypeConstraints(List<ValueTypeConstraint> valueTypeConstraints) {
        this.valueTypeConstraints = valueTypeConstraints;
    }

    public IValueType toValueType() {
        IValueType result;

        // Ids are compared case-sensitively, and any id outside the seven listed, including null,
        // becomes a TextValueType; for example "Numeric" yields a text type, not a numeric one.
        if ("boolean".equals(getId()))
            result = new BooleanValueType();
        else if ("button".equals(getId()))
            result = new ButtonValueType();
        else if ("link".equals(getId()))
            result = new LinkValueType();
        else if ("choice".equals(getId()))
            result = new ChoiceValueType();
        else if ("date".equals(getId()))
            result = new DateValueType();
        else if ("dateTime".equals(getId()))
            result = new DateTimeValueType();
        else if ("numeric".equals(getId()))
            result = new NumericValueType();
        else
            result = new TextValueType();

        // Each entry becomes one addValueTypeConstraint call, in list order; with id "date" and
        // two constraints, a new DateValueType receives both.
        if (this.valueTypeConstraints != null) {
            for (ValueTypeConstraint valueTypeConstraint: this.valueTypeConstraints) {
                result.addValueTypeConstraint(valueTypeConstraint.getId(), valueTypeConstraint.getValue());
            }

            return result;
        }

        return result;
    }
}
