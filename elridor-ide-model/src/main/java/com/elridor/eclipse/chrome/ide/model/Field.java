/*
 * Models one mappable page element, or a table, column, block or frame, with its naming, bindings,
 * find-by settings, properties and child fields. Every constructor, the no-argument one included,
 * appends one PlatformElementLocator built from its find-by arguments, with the desktop platform
 * name when none is given, so a new Field already holds one locator entry. setModelBinding derives
 * idWithModelBinding from the current id, so constructors assign id before calling it.
 * getPlatformElementLocatorForDevice later picks the first locator whose platform name matches.
 */
package com.elridor.eclipse.chrome.ide.model;

import com.elridor.core.model.base.api.DevicePlatform;
import com.elridor.core.model.base.api.FieldLocatorType;
import com.elridor.core.model.base.java.NameAndValue;
import com.elridor.core.support.java.CollectionSupport;
import com.elridor.core.support.java.StringSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class Field {
    public enum Disposition {New, Existing};
    public enum FieldType {WebElement, PageControl, Table, Column, Block, Frame};

    /**
     * New instances count as Existing unless setDisposition changes it; two constructors also set
     * it explicitly.
     */
    private Disposition disposition = Disposition.Existing;
    private String id;
    /**
     * Only setModelBinding recomputes this from id and modelBinding; setId does not, so changing
     * the id afterwards leaves it stale until the binding is set again.
     */
    private String idWithModelBinding;
    private String text;
    /**
     * Constructors store fieldType.name() here, but setType and setFieldType each change only
     * their own field, so keeping the two in step is up to the caller.
     */
    private String type;
    private FieldType fieldType;
    private String fieldName;
    private String fieldLabel; //to display in UI - Provar name plus HTML label    
    private String alternateLabel; //... which element or attribute is the HTML label taken from
    private String screenBinding;
	private String modelBinding;
	/**
	 * No constructor sets this string; the FieldLocatorType they receive goes only into the
	 * platform locator.
	 */
	private String locatorType;
	private String lookupRef;
    private String findByType;
    private String findByLabelType;
    private String findByLabelKey;
    private String findByLocator;
    private String defaultInteraction;
    private boolean firstRowContainsHeaders;
    private PageSpecifier targetPageObject; //for link fields
    private ValueType valueType;
    private List<NameAndValue> properties;
    private List<NameAndValue> findByProperties;
    private List<String> supportedAttributes;
    private List<String> supportedInteractions;
    private List<Field> childFields;
    private String findByLabelQualifier;
    /**
     * Seeded with one entry by every constructor; addPlatformElementLocator appends more and
     * setPlatformElementLocators replaces the whole list.
     */
    private List<PlatformElementLocator> platformElementLocators;

	public String getFindByType() {
		return findByType;
	}

	public void setFindByType(String findByType) {
		this.findByType = findByType;
	}

	public String getFindByLabelType() {
		return findByLabelType;
	}

	public void setFindByLabelType(String findByLabelType) {
		this.findByLabelType = findByLabelType;
	}

	public String getFindByLabelKey() {
		return findByLabelKey;
	}

	public void setFindByLabelKey(String findByLabelKey) {
		this.findByLabelKey = findByLabelKey;
	}

	public String getFindByLocator() {
		return findByLocator;
	}

	public void setFindByLocator(String findByLocator) {
		this.findByLocator = findByLocator;
	}

	public List<NameAndValue> getFindByProperties() {
		return findByProperties;
	}

	public void setFindByProperties(List<NameAndValue> findByProperties) {
		this.findByProperties = findByProperties;
	}

	/**
	 * Even an empty Field gets a desktop locator whose element locator holds only nulls, so
	 * getPlatformElementLocators is not null straight after construction.
	 */
	public Field() {
		createPlatformElementLocator(null, null, null, null, null, null, null);
	}

	/**
	 * fieldName serves as name, label and display text; a null fieldType throws
	 * NullPointerException at fieldType.name().
	 */
	public Field(String fieldId, FieldType fieldType, String fieldName, String findByType, String findByLocator, FieldLocatorType locatorType) {
    	this.id = fieldId;
    	this.type = fieldType.name();
    	this.fieldType = fieldType;
    	this.fieldName = fieldName;
    	this.fieldLabel = fieldName;
    	this.findByType = findByType;
    	this.findByLocator = findByLocator;
    	this.text = fieldName;
		// Must follow the id assignment, since setModelBinding builds idWithModelBinding from the
		// current id; with no binding it becomes the id alone.
		setModelBinding(null);
		createPlatformElementLocator(null, null, findByType, findByLocator, null, null, locatorType);
    }
    
    /**
     * Takes a label and a model binding but no FieldLocatorType, so the element locator it creates
     * has a null locator type.
     */
    public Field(String fieldId, FieldType fieldType, String fieldName, String fieldLabel, String modelBinding, String findByType, String findByLocator) {
    	this.id = fieldId;
    	this.type = fieldType.name();
    	this.fieldType = fieldType;
    	this.fieldName = fieldName;
    	// A null or empty label falls back to the field name.
    	this.fieldLabel = StringUtils.isEmpty(fieldLabel) ? fieldName : fieldLabel;    	
    	setModelBinding(modelBinding);
    	this.findByType = findByType;
    	this.findByLocator = findByLocator;
    	// Example: label "Account Name" with name "accName" gives "Account Name (accName)"; a null
    	// or empty label gives "accName".
    	this.text = StringUtils.isEmpty(fieldLabel) ? fieldName : fieldLabel + " (" + fieldName + ')';
		createPlatformElementLocator(null, null, findByType, findByLocator, null, null, null);
    }
    
    /**
     * Also records the label type, label key and find-by properties and passes them to the desktop
     * locator; fieldLabel is left null here.
     */
    public Field(String fieldId, FieldType fieldType, String fieldName, String findByType, String findByLabelType, String findByLabelKey, String findByLocator, List<NameAndValue> findByProperties, FieldLocatorType locatorType) {
    	this.disposition = Disposition.Existing;
    	this.id = fieldId;
    	this.type = fieldType.name();
    	this.fieldType = fieldType;
    	this.fieldName = fieldName;
    	this.findByType = findByType;
    	this.findByLabelType = findByLabelType;
    	this.findByLabelKey = findByLabelKey;
    	this.findByLocator = findByLocator;
    	this.findByProperties = findByProperties;
    	this.text = fieldName;
		setModelBinding(null);
		createPlatformElementLocator(findByLabelType, findByLabelKey, findByType, findByLocator, findByProperties, null, locatorType);
    }
    
    /**
     * Same as the previous constructor except that platformName chooses the locator's platform;
     * null or empty falls back to the desktop name.
     */
    public Field(String fieldId, FieldType fieldType, String fieldName, String findByType, String findByLabelType, String findByLabelKey, String findByLocator, List<NameAndValue> findByProperties, String platformName, FieldLocatorType locatorType) {
    	this.disposition = Disposition.Existing;
    	this.id = fieldId;
    	this.type = fieldType.name();
    	this.fieldType = fieldType;
    	this.fieldName = fieldName;
    	this.findByType = findByType;
    	this.findByLabelType = findByLabelType;
    	this.findByLabelKey = findByLabelKey;
    	this.findByLocator = findByLocator;
    	this.findByProperties = findByProperties;
    	this.text = fieldName;
		setModelBinding(null);
		createPlatformElementLocator(findByLabelType, findByLabelKey, findByType, findByLocator, findByProperties, platformName, locatorType);
    }
    
    /**
     * Wraps the find-by values in an ElementLocator inside a PlatformElementLocator and appends
     * it, so each constructor adds exactly one entry.
     */
    private void createPlatformElementLocator(String findByLabelType, String findByLabelKey, String findByType, String findByLocator,
    		List<NameAndValue> findByProperties, String platformName, FieldLocatorType locatorType) {    	
    	// StringUtils.isEmpty treats null and "" alike, so both select the desktop platform name.
    	platformName = StringUtils.isEmpty(platformName) ? DevicePlatform.DESKTOP.name() : platformName;
    	
    	PlatformElementLocator platformElementLocator = new PlatformElementLocator(platformName, findByLabelType, findByLabelKey);
		// The enum is passed on by its name, or as null when no locator type is given.
		ElementLocator elementLocator = new ElementLocator(findByType, findByLocator, findByProperties, locatorType != null ? locatorType.name() : null);
		platformElementLocator.setElementLocator(elementLocator);
		addPlatformElementLocator(platformElementLocator);
    }

	public Disposition getDisposition() {
		return disposition;
	}

	public void setDisposition(Disposition disposition) {
		this.disposition = disposition;
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getIdWithModelBinding() {
		return idWithModelBinding;
	}
	
	public void setIdWithModelBinding(String idWithModelBinding) {
		this.idWithModelBinding = idWithModelBinding;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}

	public FieldType getFieldType() {
		return fieldType;
	}
	
	public void setFieldType(FieldType fieldType) {
		this.fieldType = fieldType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	
	public List<Field> getChildren() {
		return childFields;
	}
	
	public void setChildren(List<Field> childFields) {
		this.childFields = childFields;
	}

	/**
	 * Creates the list on first use, so getChildren returns null until a child is added or a list
	 * is set.
	 */
	public void addChild(Field childField) {
		if (childFields == null)
			childFields = new ArrayList<>();
		childFields.add(childField);
	}

	/**
	 * A null argument is ignored; otherwise every entry is appended after any existing children,
	 * duplicates included.
	 */
	public void addChildFields(List<Field> childFields) {
		if (childFields == null)
			return;
		if (this.childFields == null)
			this.childFields = new ArrayList<>();
		this.childFields.addAll(childFields);
	}

	public boolean isFirstRowContainsHeaders() {
		return firstRowContainsHeaders;
	}

	public void setFirstRowContainsHeaders(boolean firstRowContainsHeaders) {
		this.firstRowContainsHeaders = firstRowContainsHeaders;
	}
	
	public PageSpecifier getTargetPageObject() {
		return targetPageObject;
	}
	
	public void setTargetPageObject(PageSpecifier targetPageObject) {
		this.targetPageObject = targetPageObject;
	}

	public ValueType getValueType() {
		return valueType;
	}

	public void setValueType(ValueType valueType) {
		this.valueType = valueType;
	}

	public String getDefaultInteraction() {
		return defaultInteraction;
	}

	public void setDefaultInteraction(String defaultInteraction) {
		this.defaultInteraction = defaultInteraction;
	}

	public String getLocatorType() {
		return locatorType;
	}

	public void setLocatorType(String locatorType) {
		this.locatorType = locatorType;
	}

	public String getFieldLabel() {
		return fieldLabel;
	}

	public void setFieldLabel(String fieldLabel) {
		this.fieldLabel = fieldLabel;
	}

    public String getAlternateLabel() {
		return alternateLabel;
	}

	public void setAlternateLabel(String alternateLabel) {
		this.alternateLabel = alternateLabel;
	}

	public String getModelBinding() {
		return modelBinding;
	}

	public void setModelBinding(String modelBinding) {
		this.modelBinding = modelBinding;
		// Example: id "f1" with binding "acct" gives "f1|acct", while a null or empty binding
		// gives "f1"; string concatenation turns a null id into "null" or "null|acct".
		this.idWithModelBinding = id + (StringUtils.isEmpty(modelBinding) ? "" : ('|' + modelBinding));
	}

	public List<NameAndValue> getProperties() {
		return properties;
	}

	public void setProperties(List<NameAndValue> properties) {
		this.properties = properties;
	}

	/**
	 * Linear search that returns the value of the first entry whose name matches exactly.
	 * defaultValue comes back only when properties or the name is null or nothing matches; a match
	 * whose value is null returns null.
	 */
	public String getPropertyValue(String propertyName, String defaultValue) {
		if (properties == null || propertyName == null)
			return defaultValue;
		for (NameAndValue nv : properties) {
			if (propertyName.equals(nv.getName())) {
				return nv.getValue();
			}
		}
		return defaultValue;
	}

	/**
	 * Only the exact lowercase string "true" gives true, so "TRUE" or "yes" give false;
	 * defaultValue is used when the property is absent or its value is null.
	 */
	public boolean getPropertyValue(String propertyName, boolean defaultValue) {
		String s = getPropertyValue(propertyName, null);
		if (s == null)
			return defaultValue;
		return "true".equals(s);
	}

	/**
	 * Clears and reuses the existing list object, so a list obtained earlier from getProperties is
	 * emptied and refilled. A null map leaves an empty list, not null, and entries are added in
	 * the map's iteration order.
	 */
	public void setPropertiesFromMap (Map<String, String> properties) {
		if (this.properties != null)
			this.properties.clear();
		else
			this.properties = new ArrayList<>();
		if (properties != null) {
			for (Map.Entry<String, String> ent : properties.entrySet()) {
				this.properties.add(new NameAndValue(ent.getKey(), ent.getValue()));
			}
		}
	}

	public String getScreenBinding() {
		return screenBinding;
	}

	public void setScreenBinding(String screenBinding) {
		this.screenBinding = screenBinding;
	}

	public String getFindByLabelQualifier() {
		return findByLabelQualifier;
	}

	public void setFindByLabelQualifier(String findByLabelQualifier) {
		this.findByLabelQualifier = findByLabelQualifier;
	}

	public List<String> getSupportedAttributes() {
		return supportedAttributes;
	}

	public void setSupportedAttributes(List<String> supportedAttributes) {
		this.supportedAttributes = supportedAttributes;
	}

	public List<String> getSupportedInteractions() {
		return supportedInteractions;
	}

	public void setSupportedInteractions(List<String> supportedInteractions) {
		this.supportedInteractions = supportedInteractions;
	}

	public List<PlatformElementLocator> getPlatformElementLocators() {
		return platformElementLocators;
	}

	/**
	 * Replaces the whole list, including the entry the constructor added.
	 */
	public void setPlatformElementLocators(List<PlatformElementLocator> platformElementLocators) {
		this.platformElementLocators = platformElementLocators;
	}

	public String getLookupRef() {
		return lookupRef;
	}

	public void setLookupRef(String lookupRef) {
		this.lookupRef = lookupRef;
	}

	/**
	 * Creates the list on first use and appends without checking duplicates; a second locator for
	 * the same platform is never found by getPlatformElementLocatorForDevice, which stops at the
	 * first match.
	 */
	public void addPlatformElementLocator(PlatformElementLocator platformElementLocator) {
		if (platformElementLocators == null) {
			platformElementLocators = new ArrayList<>();
		}
		platformElementLocators.add(platformElementLocator);
	}

	/**
	 * Returns the first locator whose platform name equals deviceName by StringSupport.equals, or
	 * null when the list is null, empty or has no match.
	 */
	public PlatformElementLocator getPlatformElementLocatorForDevice(String deviceName) {
		if (CollectionSupport.isNullOrEmpty(platformElementLocators)) {
			return null;
		}
		for (PlatformElementLocator platformElementLocator : platformElementLocators) {
			if (StringSupport.equals(deviceName, platformElementLocator.getPlatformName())) {
				return platformElementLocator;
			}
		}
		return null;
	}
}
