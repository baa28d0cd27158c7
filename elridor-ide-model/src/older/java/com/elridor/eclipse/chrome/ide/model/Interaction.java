/*
 * Carries the settings for one step. These are its id, display text and input value, keyboard and
 * hover flags, and where to store a result. It also holds extract and assert switches for values,
 * labels, messages, attributes and table columns, together with their expected values. Every field
 * is read and written on its own, and no method checks that a flag agrees with its matching
 * expected value. Name/value lists hold extra assertions, parameters, and the case-insensitive and
 * normalize settings.
 */
package com.elridor.eclipse.chrome.ide.model;

import com.elridor.core.model.base.api.ValueFormat;
import com.elridor.core.model.base.api.ValueScope;
import com.elridor.core.model.base.java.NameAndValue;

import java.util.List;

/**
 * Represents an interaction with a page control.
 *
 */
public class Interaction {

    private String id;
    private String text;
    private String value;
    /**
     * Kept as a plain string, unlike resultFormat, which uses the ValueFormat type. The two are
     * set separately.
     */
    private String valueFormat;
    /**
     * Every boolean flag starts false. A bare instance therefore does not tab off, press enter,
     * hover, extract or assert anything until a setter turns the matching flag on.
     */
    private boolean tabOffField;

    private boolean pressEnter;

    private boolean hover;

    /**
     * Result name, scope and format are stored side by side, but none is required. Each stays null
     * until its own setter is called.
     */
    private String resultName;
    private ValueScope resultScope;
    private ValueFormat resultFormat;

    private boolean extractValue;
    private boolean extractLabel;

    /**
     * assertValue and expectedValue are independent. Turning the flag on leaves expectedValue null
     * until setExpectedValue is called, and the message and label pairs below work the same way.
     */
    private boolean assertValue;
    private String expectedValue;
    private String expectedLabel;

    private boolean extractMessage;
    private boolean assertMessage;
    private String expectedMessage;

    private boolean extractAttributes;
    private boolean assertAttributes;

    private boolean extractColumnValues;
    private boolean extractColumnAttributes;
    private boolean assertColumnAttributes;

    /**
     * Each list field is null until its setter runs. The setter stores the caller's list itself,
     * so later changes to that list show through the getter.
     */
    private List<NameAndValue> assertions;

    private List<NameAndValue> parameters;

    /**
     * These two lists are read back through isCaseInsensitive and isNormalize, which return the
     * lists themselves, not a boolean.
     */
    private List<NameAndValue> caseInsensitive;
    private List<NameAndValue> normalize;

    /**
     * Leaves every field at its default: null references and false flags.
     */
    public Interaction() {
    }

    /**
     * Sets only id, text and value. Every flag stays false and every list stays null.
     */
    public Interaction(String interactionId, String text, String value) {
        this.id = interactionId;
        this.text = text;
        this.value = value;
    }

    public String getId() {

        return id;
    }

    public void setId(String id) {

        this.id = id;
    }

    public String getText() {

        return text;
    }

    public void setText(String text) {

        this.text = text;
    }

    public String getValue() {

        return value;
    }

    public void setValue(String value) {

        this.value = value;
    }

    public String getValueFormat() {

        return valueFormat;
    }

    public void setValueFormat(String valueFormat) {

        this.valueFormat = valueFormat;
    }

    public boolean isTabOffField() {

        return tabOffField;
    }

    public void setTabOffField(boolean tabOffField) {

        this.tabOffField = tabOffField;
    }

    public boolean isPressEnter() {

        return pressEnter;
    }

    public void setPressEnter(boolean pressEnter) {

        this.pressEnter = pressEnter;
    }

    public boolean isHover() {

        return hover;
    }

    public void setHover(boolean hover) {

        this.hover = hover;
    }

    public String getResultName() {

        return resultName;
    }

    public void setResultName(String resultName) {

        this.resultName = resultName;
    }

    public ValueScope getResultScope() {

        return resultScope;
    }

    public void setResultScope(ValueScope resultScope) {

        this.resultScope = resultScope;
    }

    public ValueFormat getResultFormat() {

        return resultFormat;
    }

    public void setResultFormat(ValueFormat resultFormat) {

        this.resultFormat = resultFormat;
    }

    public boolean isExtractValue() {

        return extractValue;
    }

    public void setExtractValue(boolean extractValue) {

        this.extractValue = extractValue;
    }

    public boolean isAssertValue() {

        return assertValue;
    }

    public void setAssertValue(boolean assertValue) {

        this.assertValue = assertValue;
    }

    public String getExpectedValue() {

        return expectedValue;
    }

    public void setExpectedValue(String expectedValue) {

        this.expectedValue = expectedValue;
    }

    public boolean isExtractMessage() {

        return extractMessage;
    }

    public void setExtractMessage(boolean extractMessage) {

        this.extractMessage = extractMessage;
    }

    public boolean isAssertMessage() {

        return assertMessage;
    }

    public void setAssertMessage(boolean assertMessage) {

        this.assertMessage = assertMessage;
    }

    public String getExpectedMessage() {

        return expectedMessage;
    }

    public void setExpectedMessage(String expectedMessage) {

        this.expectedMessage = expectedMessage;
    }

    public boolean isExtractAttributes() {

        return extractAttributes;
    }

    public void setExtractAttributes(boolean extractAttributes) {

        this.extractAttributes = extractAttributes;
    }

    public boolean isAssertAttributes() {

        return assertAttributes;
    }

    public void setAssertAttributes(boolean assertAttributes) {

        this.assertAttributes = assertAttributes;
    }

    public boolean isExtractColumnValues() {

        return extractColumnValues;
    }

    public void setExtractColumnValues(boolean extractColumnValues) {

        this.extractColumnValues = extractColumnValues;
    }

    public boolean isExtractColumnAttributes() {

        return extractColumnAttributes;
    }

    public void setExtractColumnAttributes(boolean extractColumnAttributes) {

        this.extractColumnAttributes = extractColumnAttributes;
    }

    public boolean isAssertColumnAttributes() {

        return assertColumnAttributes;
    }

    public void setAssertColumnAttributes(boolean assertColumnAttributes) {

        this.assertColumnAttributes = assertColumnAttributes;
    }

    public List<NameAndValue> getAssertions() {

        return assertions;
    }

    public void setAssertions(List<NameAndValue> assertions) {

        this.assertions = assertions;
    }

    public List<NameAndValue> getParameters() {

        return parameters;
    }

    /**
     * Replaces the whole list. No method adds a single parameter, so callers build the list
     * themselves.
     */
    public void setParameters(List<NameAndValue> parameters) {

        this.parameters = parameters;
    }

    /**
     * Returns the stored list, or null if none was set.
     */
    public List<NameAndValue> isCaseInsensitive() {
        return this.caseInsensitive;
    }

    public void setCaseInsensitive(List<NameAndValue> caseInsensitive) {

        this.caseInsensitive = caseInsensitive;
    }

    public List<NameAndValue> isNormalize() {

        return this.normalize;
    }

    public void setNormalize(List<NameAndValue> normalize) {

        this.normalize = normalize;
    }

    /**
     * extractLabel has a matching expectedLabel but no separate assert flag. Both are kept
     * independently of the value and message fields.
     */
    public boolean isExtractLabel() {
        return extractLabel;
    }

    public void setExtractLabel(boolean extractLabel) {
        this.extractLabel = extractLabel;
    }

    public String getExpectedLabel() {
        return expectedLabel;
    }

    public void setExpectedLabel(String expectedLabel) {
        this.expectedLabel = expectedLabel;
    }
}
