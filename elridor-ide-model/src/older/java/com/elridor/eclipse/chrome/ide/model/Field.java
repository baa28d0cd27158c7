package com.elridor.eclipse.chrome.ide.model;

import com.elridor.core.model.base.api.DevicePlatform;
import com.elridor.core.model.base.java.BaseModelSupport;
import com.elridor.core.model.base.java.NameAndValue;
import com.elridor.core.support.java.CollectionSupport;
import com.elridor.core.support.java.StringSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Field is a class that contains Salesforce to HTML mappings
 * for fields, and it is also used as a tree node in the tree
 * viewer.
 *
 */
public class Field
{
    /**
     * Represents the Disposition of a field
     *
     */
    public enum Disposition
        { New, Existing }

    /**
     * Existing unless changed through setDisposition; no constructor here sets New.
     */
    private Disposition
        disposition = Disposition.Existing;

    /**
     * Represents the type of a field.
     *
     */
    public enum FieldType
        { WebElement, PageControl, Table, Column, Block, Frame }

    private String
        id,
        idWithModelBinding,
        text, // For display in UI, e.g. the field name, or label plus name
        type;

    private FieldType
        fieldType;

    private String
        fieldName,
        fieldLabel, // Populated later, from the model binding
        alternateLabel,
        screenBinding,
        modelBinding,
        locatorType,
        findByType,
        findByLabelType,
        findByLabelKey,
        findByLocator,
        defaultInteraction;

    /**
     * False unless set.
     */
    private boolean
        firstRowContainsHeaders;

    private PageSpecifier
    	targetPageObject;
    private ValueType
    	valueType;

    // Properties read from the chrome project properties file
    // (e.g. "value" attribute for LiveTable or LiveCustomField)
    private List<NameAndValue>
        properties,
        findByProperties;

    private List<String>
        supportedAttributes,
        supportedInteractions;

    private List<Field>
        childFields;

    private String
    	findByLabelQualifier;

    private List<PlatformElementLocator> platformElementLocators;

    /**
     * The findBy* getters and setters below touch only this Field's own fields, never the entries
     * in platformElementLocators, so the two can drift apart after construction.
     */
    public String getFindByType() {
    	// TODO - refactor to handle multiple locators
        return findByType;
    }

    public void setFindByType(String findByType) {
    	// TODO - refactor to handle multiple locators
        this.findByType = findByType;
    }

    public String getFindByLabelType() {
    	// TODO - refactor to handle multiple locators
        return findByLabelType;
    }

    public void setFindByLabelType(String findByLabelType) {
    	// TODO - refactor to handle multiple locators
        this.findByLabelType = findByLabelType;
    }

    public String getFindByLabelKey() {
    	// TODO - refactor to handle multiple locators
        return findByLabelKey;
    }

    public void setFindByLabelKey(String findByLabelKey) {
    	// TODO - refactor to handle multiple locators
        this.findByLabelKey = findByLabelKey;
    }

    public String getFindByLocator() {
    	// TODO - refactor to handle multiple locators
        return findByLocator;
    }

    public void setFindByLocator(String findByLocator) {
    	// TODO - refactor to handle multiple locators
        this.findByLocator = findByLocator;
    }

    public List<NameAndValue> getFindByProperties() {
    	// TODO - refactor to handle multiple locators
        return findByProperties;
    }

    public void setFindByProperties(List<NameAndValue> findByProperties) {
    	// TODO - refactor to handle multiple locators
        this.findByProperties = findByProperties;
    }

    /**
     * Every constructor adds exactly one locator, so platformElementLocators holds at least that
     * entry until setPlatformElementLocators replaces it.
     */
    public Field() {
    	// Create a dummy, platform-specific element locator for the Desktop
		createPlatformElementLocator(null, null, null, null, null, null);
    }

    /**
     * <p>Constructor for a API field.</p>
     * @param id The field identifier
     * @param fieldType The field type
     * @param fieldName The field name
     * @param findByType The locator type
     * @param findByLocator The locator value
     */
    public Field(String id,
    		FieldType fieldType,
    		String fieldName,
    		String findByType,
    		String findByLocator) {

        this.id = id;
        // fieldType must not be null, because name() on it would throw NullPointerException. type
        // starts as the enum name, but setType and setFieldType each change only one of the two.
        this.type = fieldType.name();
        this.fieldType = fieldType;
        this.fieldName = fieldName;
        // This constructor uses the name as the label; the eight- and nine-argument constructors
        // leave fieldLabel null.
        this.fieldLabel = fieldName;
        this.findByType = findByType;
        this.findByLocator = findByLocator;
        this.text = fieldName;

        // Must follow the id assignment, since it builds idWithModelBinding from id.
        setModelBinding(null);

        // Create a default platform element locator for the Desktop
		createPlatformElementLocator(null, null, findByType, findByLocator, null, null);
    }

    /**
     * This constructor is used in the legacy JSON schema model.
     * @param id The field identifier
     * @param fieldType The field type
     * @param fieldName The field name
     * @param fieldLabel The field label
     * @param modelBinding The field model binding
     * @param findByType The locator type
     * @param findByLocator The locator value
     */
    public Field(String id,
    		FieldType fieldType,
    		String fieldName,
    		String fieldLabel,
    		String modelBinding,
    		String findByType,
    		String findByLocator) {

        this.id = id;
        this.type = fieldType.name();
        this.fieldType = fieldType;
        this.fieldName = fieldName;
        this.fieldLabel = BaseModelSupport.isNullOrEmpty(fieldLabel) ? fieldName : fieldLabel;

        // Called after id is set, for the same reason as in the other constructors.
        setModelBinding(modelBinding);

        this.findByType = findByType;
        this.findByLocator = findByLocator;
        // Display text example: label "Account Name" with name "Name" gives "Account Name (Name)";
        // a null or empty label gives "Name".
        this.text = BaseModelSupport.isNullOrEmpty(fieldLabel) ? fieldName : (fieldLabel + " (" + fieldName + ')');

		// Create a default platform element locator for the Desktop
		createPlatformElementLocator(null, null, findByType, findByLocator, null, null);
    }

    /**
     * This constructor is used in the main JSON schema model.
     * @param id The field identifier
     * @param fieldType The field type
     * @param fieldName The field name
     * @param findByType The locator type
     * @param findByLabelType The label type
     * @param findByLabelKey The label key
     * @param findByLocator The locator value
     * @param findByProperties The locator properties
     */
    public Field(String id,
    	FieldType fieldType,
        String fieldName,
    	String findByType,
        String findByLabelType,
        String findByLabelKey,
    	String findByLocator,
        List<NameAndValue> findByProperties) {

		disposition = Disposition.Existing;

		this.id = id;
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

		createPlatformElementLocator(findByLabelType, findByLabelKey, findByType, findByLocator, findByProperties, null);
	}

    /**
     * This constructor is used in the main JSON schema model when multiple element locators have been loaded from the project properties file.
     * @param id The field identifier
     * @param fieldType The field type
     * @param fieldName The field name
     * @param findByType The locator type
     * @param findByLabelType The label type
     * @param findByLabelKey The label key
     * @param findByLocator The locator value
     * @param findByProperties The locator properties
     * @param platformName The platform of the element locator
     */
    public Field(String id,
    	FieldType fieldType,
        String fieldName,
    	String findByType,
        String findByLabelType,
        String findByLabelKey,
    	String findByLocator,
        List<NameAndValue> findByProperties,
        String platformName) {

		disposition = Disposition.Existing;

		this.id = id;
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

		createPlatformElementLocator(findByLabelType, findByLabelKey, findByType, findByLocator, findByProperties, platformName);
	}

	private void createPlatformElementLocator(String findByLabelType, String findByLabelKey, String findByType,
			String findByLocator, List<NameAndValue> findByProperties, String platformName) {

		// The project properties file does allow the platform name to be specified, but if this is not present,
		// the element locator will be treated as a Desktop locator
		String elPlatformName = StringSupport.isNullOrEmpty(platformName) ? DevicePlatform.DESKTOP.name() : platformName;

		PlatformElementLocator platformElementLocator = new PlatformElementLocator(elPlatformName, findByLabelType, findByLabelKey);
		ElementLocator elementLocator = new ElementLocator(findByType, findByLocator, findByProperties);
		platformElementLocator.setElementLocator(elementLocator);
		// Appended to the list. This locator is therefore first, and
		// getPlatformElementLocatorForDevice returns it ahead of any later locator for the same
		// platform.
		addPlatformElementLocator(platformElementLocator);
	}

    public Disposition getDisposition() {
            return disposition;
    }

    /**
     * <p>Set the field disposition.</p>
     * @param disposition The field disposition
     */
    public void setDisposition(Disposition disposition) {
            this.disposition = disposition;
    }

    /**
     * <p>The field identifier.</p>
     * @return The field identifier
     */
    public String getId() {
        return id;
    }

    /**
     * <p>Set the field identifier.</p>
     * @param id The field identifier
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * <p>The field ID + model binding if present, used in the field and field layout models for lookup.</p>
     * @return The field ID with model binding
     */
    public String getIdWithModelBinding() {
        return idWithModelBinding;
    }

    /**
     * <p>Set the field ID with model binding.</p>
     * @param idWithModelBinding The field ID with model binding
     */
    public void setIdWithModelBinding(String idWithModelBinding) {
        this.idWithModelBinding = idWithModelBinding;
    }

    /**
     * <p>The field type.</p>
     * @return The field type
     */
    public String getType() {
        return type;
    }

    /**
     * <p>Set the field type.</p>
     * @param type The field type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * <p>The field display text.</p>
     * @return The field display text
     */
    public String getText() {
        return text;
    }

    /**
     * <p>Set the field display text.</p>
     * @param text The field display text
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * <p>The field type.</p>
     * @return The field type
     */
    public FieldType getFieldType() {
        return fieldType;
    }

    /**
     * <p>Set the field type.</p>
     * @param fieldType The field type
     */
    public void setFieldType(FieldType fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * <p>The field name.</p>
     * @return The field name
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * <p>Set the field name.</p>
     * @param fieldName The field name
     */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * <p>The child fields in a table.</p>
     * @return The child fields in a table
     */
    public List<Field> getChildren() {
        return childFields;
    }

    /**
     * <p>Set the child fields in a table.</p>
     * @param childFields The child fields in a table
     */
    public void setChildren(List<Field> childFields) {
        this.childFields = childFields;
    }

    /**
     * <p>Add a child field.</p>
     * @param childField The child field
     */
    public void addChild(Field childField) {
        // Created lazily, so getChildren returns null until the first child is added.
        if (this.childFields == null)
        	this.childFields = new ArrayList<Field>();
        this.childFields.add(childField);
    }

    /**
     * <p>Add child fields.</p>
     * @param childFields The child fields
     */
    public void addChildFields(List<Field> childFields) {
        // A null list is ignored. An empty one still creates the child list, after which
        // getChildren returns an empty list rather than null.
        if (childFields == null) {
        	return;
        }
        if (this.childFields == null) {
        	this.childFields = new ArrayList<Field>();
        }
        this.childFields.addAll(childFields);
    }

    public boolean isFirstRowContainsHeaders() {
		return firstRowContainsHeaders;
	}

	public void setFirstRowContainsHeaders(boolean firstRowContainsHeaders) {
		this.firstRowContainsHeaders = firstRowContainsHeaders;
	}

	/**
     * <p>The page object targeted by this field.</p>
     * @return The target page object
     */
    public PageSpecifier getTargetPageObject() {
    	return targetPageObject;
    }

    /**
     * <p>The page object targeted by this field.</p>
     * @param targetPageObject The target page object
     */
    public void setTargetPageObject(PageSpecifier targetPageObject) {
    	this.targetPageObject = targetPageObject;
    }

    /**
     * <p>The type of a LiveCustomField. This may be String or PageSpecifier.</p>
     * @return The type of a LiveCustomField
     */
    public ValueType getValueType() {
        return valueType;
    }

    /**
     * <p>Set the type of a LiveCustomField. This may be String or PageSpecifier.</p>
     * @param valueType The type of a LiveCustomField
     */
    public void setValueType(ValueType valueType) {
        this.valueType = valueType;
    }

    /**
     * <p>The default interaction for this field.</p>
     * @return The default interaction
     */
    public String getDefaultInteraction() {
		return defaultInteraction;
	}

    /**
     * <p>Set the default interaction for this field.</p>
     * @param defaultInteraction The default interaction
     */
	public void setDefaultInteraction(String defaultInteraction) {
		this.defaultInteraction = defaultInteraction;
	}

    public String getLocatorType() {
		return locatorType;
	}

	public void setLocatorType(String locatorType) {
		this.locatorType = locatorType;
	}

	/**
     * <p>The field label.</p>
     * @return The field label
     */
    public String getFieldLabel() {
        return this.fieldLabel;
    }

    /**
     * <p>Set the field label.</p>
     * @param fieldLabel The field label
     */
    public void setFieldLabel(String fieldLabel) {
        this.fieldLabel = fieldLabel;
    }

    /**
     * <p>The alternate label for a field, used elsewhere when the matching RMI interactor has not been supplied.</p>
     * @return The alternate label for a field
     */
    public String getAlternateLabel() {
		return alternateLabel;
	}

    /**
     * <p>Set the alternate label for a field, used elsewhere when the matching RMI interactor has not been supplied.</p>
     * @param alternateLabel The alternate label for a field, used elsewhere when the matching RMI interactor has not been supplied
     */
	public void setAlternateLabel(String alternateLabel) {
		this.alternateLabel = alternateLabel;
	}

	/**
     * <p>The field model binding.</p>
     * @return The field model binding
     */
    public String getModelBinding() {
        return modelBinding;
    }

    /**
     * <p>Set the field model binding.</p>
     * @param modelBinding The field model binding
     */
    public void setModelBinding(String modelBinding) {
        this.modelBinding = modelBinding;
        // Derived from the current id. For example, id "Acc" with binding "Name" gives "Acc|Name",
        // and a null or empty binding gives just "Acc". A null id becomes the text "null" through
        // string concatenation. setId does not recompute this, so call setModelBinding after the
        // id is final.
        this.idWithModelBinding =
            this.id + (StringSupport.isNullOrEmpty(modelBinding) ? "" : ('|' + modelBinding));
    }

    /**
     * <p>The field properties.</p>
     * @return The field properties
     */
    public List<NameAndValue> getProperties() {
        return properties;
    }

    /**
     * <p>Set the field properties.</p>
     * @param properties The field properties
     */
    public void setProperties(List<NameAndValue> properties) {
        this.properties = properties;
    }

    /**
     * <p>Return a property value for a specified property name.</p>
     *
     * @param propertyName The property name
     * @param defaultValue The value to be returned if the property is not present
     * @return The property value, if present. If not present, return the specified default value.
     */
    public String getPropertyValue(String propertyName, String defaultValue) {
        // The first exactly matching name wins. A matching entry with a null value returns null,
        // not defaultValue.
        if (this.properties != null && propertyName != null) {
            for (NameAndValue nameAndValue : this.properties) {
                if (propertyName.equals(nameAndValue.getName())) {
                    return nameAndValue.getValue();
                }
            }
        }
        return defaultValue;
    }

    /**
     * <p>Return a property's boolean value for a specified property name.</p>
     *
     * @param propertyName The property name
     * @param defaultValue The boolean value to be returned if the property is not present
     * @return The boolean property value, if present. If not present, return the specified default value.
     */
    public boolean getPropertyValue(String propertyName, boolean defaultValue) {
        String value = this.getPropertyValue(propertyName, null);
        // Only the exact string "true" yields true; "TRUE" or "yes" yield false. The default
        // applies only when null comes back, which includes a matching entry whose value is null.
        return value == null ? defaultValue : "true".equals(value);
    }

    /**
     * <p>Set the field properties based on data from specified map.</p>
     * @param properties Map containing property name-value pairs
     */
    public void setPropertiesFromMap(Map<String, String> properties) {
        // Clears the existing list in place, so a list previously obtained from getProperties is
        // emptied and refilled too. A null map leaves an empty list, not null. Entry order follows
        // the map's iteration order.
        if (this.properties != null) {
            this.properties.clear();
        } else {
            this.properties = new ArrayList<NameAndValue>();
        }
        if (properties != null) {
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                this.properties.add(new NameAndValue(entry.getKey(), entry.getValue()));
            }
        }
    }

    /**
     * <p>The field screen binding.</p>
     * @return The field screen binding
     */
    public String getScreenBinding() {
        return screenBinding;
    }

    /**
     * <p>Set the field screen binding.</p>
     * @param screenBinding The field screen binding
     */
    public void setScreenBinding(String screenBinding) {
        this.screenBinding = screenBinding;
    }

	/**
     * <p>Additional label component defining label value, applicable for certain label types.</p>
     * @return Additional label component defining label value
     */
	public String getFindByLabelQualifier() {
		return findByLabelQualifier;
	}

	/**
     * <p>Set the additional label component defining label value, applicable for certain label types.</p>
     * @param labelQualifier The additional label component defining label value
     */
	public void setFindByLabelQualifier(String labelQualifier) {
		this.findByLabelQualifier = labelQualifier;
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
        return this.platformElementLocators;
	}

    /**
     * Replaces the whole list, including the Desktop locator the constructors add. Passing null
     * makes getPlatformElementLocatorForDevice return null.
     */
    public void setPlatformElementLocators(List<PlatformElementLocator> platformElementLocators) {
    	this.platformElementLocators = platformElementLocators;
    }

    public void addPlatformElementLocator(PlatformElementLocator platformElementLocator) {
        // Created lazily in case setPlatformElementLocators left it null.
        if (this.platformElementLocators == null)
        	this.platformElementLocators = new ArrayList<PlatformElementLocator>();
        this.platformElementLocators.add(platformElementLocator);
    }

    public PlatformElementLocator getPlatformElementLocatorForDevice(String deviceName) {
    	// A null or empty list yields null, as does no platform-name match. The first match wins.
    	if (CollectionSupport.isNullOrEmpty(this.platformElementLocators))
    		return null;
    	PlatformElementLocator pel =  null;
    	for (PlatformElementLocator platformElementLocator : this.platformElementLocators) {
    		if (StringSupport.equals(deviceName, platformElementLocator.getPlatformName())) {
    			pel = platformElementLocator;
    			break;
    		}
    	}
		return pel;
    }

}
