/*
 * Carries a list of ValueSubstitutionValue wrappers, each holding one string, for which
 * substitution proposals are asked.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import java.util.List;

/**
 * Asks for substitution proposals for each of the given values.
 */
public class GetValueSubstitutionProposalsRequest extends ChromeIdeRequestImpl {
    private static final String METHOD="IDE.getValueSubstitutionProposalsRequest";
    /**
     * Null until setValues runs; the list is kept by reference, so later changes to the caller's
     * list show here.
     */
    private List<ValueSubstitutionValue> values;

    public List<ValueSubstitutionValue> getValues() {
        return values;
    }

    public void setValues(List<ValueSubstitutionValue> values) {
        this.values=values;
    }

    /**
     * Static, so it is built without a request instance; its only constructor takes the value.
     */
    public static class ValueSubstitutionValue{
        private String value;

        public ValueSubstitutionValue(String value) {
            this.value=value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
