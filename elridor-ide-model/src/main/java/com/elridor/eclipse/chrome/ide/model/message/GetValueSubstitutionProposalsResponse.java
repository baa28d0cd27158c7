/*
 * Builds the reply to a value substitution proposals request as a list of entries, each pairing
 * one ValueSubstitutionValue from the request's nested type with the SubstitutionProposal
 * expressions offered for it. The constructor hands the method constant and the originating
 * request to the base response and keeps the given list as it is. Each entry starts with no
 * proposal list, and addSubstitutionProposal creates one on first use.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.message.GetValueSubstitutionProposalsRequest.ValueSubstitutionValue;

import java.util.ArrayList;
import java.util.List;

public class GetValueSubstitutionProposalsResponse extends ChromeIdeResponseImpl {
    private static final String METHOD="IDE.getValueSubstitutionProposalsResponse";
    private List<ValueSubstitutionProposals> valueSubstitutionProposals;

    /**
     * The list is stored by reference, so later changes by the caller show in this response, and
     * null is accepted.
     */
    public GetValueSubstitutionProposalsResponse(GetValueSubstitutionProposalsRequest request, List<ValueSubstitutionProposals> proposals) {
        super(METHOD, request);
        this.valueSubstitutionProposals=proposals;
    }

    public List<ValueSubstitutionProposals> getValueSubstitutionProposals() {
        return valueSubstitutionProposals;
    }

    public void setValueSubstitutionProposals(
        List<ValueSubstitutionProposals> valueSubstitutionProposals) {
        this.valueSubstitutionProposals=valueSubstitutionProposals;
    }

    public static class ValueSubstitutionProposals{
        private ValueSubstitutionValue forValue;
        /**
         * Stays null until a proposal is added or a list is set, so readers must allow for a null
         * list on an entry with no proposals.
         */
        private List<SubstitutionProposal> substitutionProposals;

        public ValueSubstitutionProposals(ValueSubstitutionValue forValue) {
            this.forValue=forValue;
        }

        public ValueSubstitutionValue getForValue() {
            return forValue;
        }

        public void setForValue(ValueSubstitutionValue forValue) {
            this.forValue=forValue;
        }

        public List<SubstitutionProposal> getSubstitutionProposals() {
            return substitutionProposals;
        }

        public void setSubstitutionProposals(List<SubstitutionProposal> substitutionProposal) {
            this.substitutionProposals=substitutionProposal;
        }

        public void addSubstitutionProposal(
            SubstitutionProposal substitutionProposal) {
            // Creates the list only on the first add, so a list installed through the setter is
            // appended to directly rather than replaced.
            if(substitutionProposals==null) {
                substitutionProposals = new ArrayList<SubstitutionProposal>();
            }
            substitutionProposals.add(substitutionProposal);
        }
    }

    public static class SubstitutionProposal{
        private String valueExpression;

        public SubstitutionProposal(String valueExpression) {
            this.valueExpression=valueExpression;
        }

        public String getValueExpression() {
            return valueExpression;
        }

        public void setValueExpression(String valueExpression) {
            this.valueExpression = valueExpression;
        }
    }
}
