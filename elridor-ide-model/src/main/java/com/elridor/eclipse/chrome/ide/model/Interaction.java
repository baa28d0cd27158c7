/*
 * Holds the settings of one interaction step as a mutable bean with no logic of its own. It
 * records the element id, text and value to enter, with key and hover options, where a result is
 * stored, and independent extract/assert flag pairs with their expected strings. It also keeps
 * name/value lists for assertions, parameters, case-insensitive matching, supported attributes and
 * normalization. Every setter simply replaces its field and no getter computes anything, so any
 * link between a flag and its expected value is left to the caller.
 */
package com.elridor.eclipse.chrome.ide.model;

import com.elridor.core.model.base.api.ValueFormat;
import com.elridor.core.model.base.api.ValueScope;
import com.elridor.core.model.base.java.NameAndValue;

import java.util.List;

/**
 * Represents an interaction step.
 */
public class Interaction {
  /**
   * Input side of the step; id, text and value come from the three-argument constructor, while
   * valueFormat is a free string, unlike the typed resultFormat below.
   */
  private String id;
  private String text;
  private String value;
  private String valueFormat;
  /**
   * These three flags default to false and are independent of each other; the class does not stop
   * more than one being set at once.
   */
  private boolean tabOffField;
  private boolean pressEnter;
  private boolean hover;

  /**
   * Result destination; all three stay null until set, because neither constructor touches them.
   */
  private String resultName;
  private ValueScope resultScope;
  private ValueFormat resultFormat;

  /**
   * Each extract/assert flag is stored alone; setting assertValue, for example, neither requires
   * nor fills expectedValue, so a true flag can sit beside a null expected string.
   */
  private boolean extractValue;
  private boolean extractLabel;
  private boolean assertValue;
  private String expectedValue;
  private String expectedLabel;
  private boolean assertLabel;
  private boolean extractMessage;
  private boolean assertMessage;
  private String expectedMessage;
  private boolean extractAttributes;
  private boolean assertAttributes;
  private boolean extractColumnValues;
  private boolean extractColumnAttributes;
  private boolean assertColumnAttributes;
  private boolean extractPageMessages;
  private boolean assertPageMessages;
  private boolean extractTableAttributes;
  private boolean assertTableAttributes;
  /**
   * All five lists start as null, not empty, so callers must check for null before iterating.
   */
  private List<NameAndValue> assertions;
  private List<NameAndValue> parameters;
  private List<NameAndValue> caseInsensitive;
  private List<NameAndValue> supportedAttributes;
  private List<NameAndValue> normalize;
  private boolean valueChange;
  private String assertionType;

  /**
   * Leaves every String, list and typed field null and every boolean false, so each field has to
   * be filled through its setter.
   */
  public Interaction() {}

  /**
   * Sets only id, text and value; every flag stays false and every other reference stays null.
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

  /**
   * The given list is kept by reference, so later changes the caller makes to it show through
   * getAssertions.
   */
  public void setAssertions(List<NameAndValue> assertions) {
    this.assertions = assertions;
  }

  public List<NameAndValue> getParameters() {
    return parameters;
  }

  public void setParameters(List<NameAndValue> parameters) {
    this.parameters = parameters;
  }

  public List<NameAndValue> getCaseInsensitive() {
    return caseInsensitive;
  }

  public void setCaseInsensitive(List<NameAndValue> caseInsensitive) {
    this.caseInsensitive = caseInsensitive;
  }

  public List<NameAndValue> getNormalize() {
    return normalize;
  }

  public void setNormalize(List<NameAndValue> normalize) {
    this.normalize = normalize;
  }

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

  public boolean isValueChange() {
    return valueChange;
  }

  public void setValueChange(boolean valueChange) {
    this.valueChange = valueChange;
  }

  public boolean isAssertLabel() {
    return assertLabel;
  }

  public void setAssertLabel(boolean assertLabel) {
    this.assertLabel = assertLabel;
  }

  public List<NameAndValue> getSupportedAttributes() {
    return supportedAttributes;
  }

  public void setSupportedAttributes(List<NameAndValue> supportedAttributes) {
    this.supportedAttributes = supportedAttributes;
  }

  /**
   * Boolean getter with a get prefix rather than is, so callers and any bean-style lookup must use
   * this exact name.
   */
  public boolean getAssertPageMessages() {
    return assertPageMessages;
  }

  public void setAssertPageMessages(boolean assertPageMessages) {
    this.assertPageMessages = assertPageMessages;
  }

  public boolean getExtractPageMessages() {
    return extractPageMessages;
  }

  public void setExtractPageMessages(boolean extractPageMessages) {
    this.extractPageMessages = extractPageMessages;
  }

/**
 * Accepts any string without validation, including null.
 */
public String getAssertionType() {
    return assertionType;
}

public void setAssertionType(String assertionType) {
    this.assertionType = assertionType;
}

/**
 * Like the page-message flags, the table-attribute flags use get-prefixed boolean getters.
 */
public boolean getExtractTableAttributes() {
    return extractTableAttributes;
}

public void setExtractTableAttributes(boolean extractTableAttributes) {
    this.extractTableAttributes = extractTableAttributes;
}

public boolean getAssertTableAttributes() {
    return assertTableAttributes;
}

public void setAssertTableAttributes(boolean assertTableAttributes) {
    this.assertTableAttributes = assertTableAttributes;
}
}
