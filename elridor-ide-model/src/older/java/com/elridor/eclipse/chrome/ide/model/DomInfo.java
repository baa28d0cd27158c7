package com.elridor.eclipse.chrome.ide.model;

import com.elridor.core.model.base.java.NameAndValue;

import java.util.List;

/**
 * Information about an HTML Web Element's context in the DOM (Document Object Model).
 *
 */
public class DomInfo {

    // XPath to the element using Id values if they exist
	// For Salesforce, using max of 3 ancestors, up to the enclosing form
    private String xpath;
	// For Salesforce, up to the first enclosing identifiable element
	// e.g. the Content or Panel Section
    private String xpathToTargetWithIds;
	// For Salesforce, up to the first enclosing identifiable element
	// i.e. not using ids
    private String xpathToTargetWithoutIds;
	// For Salesforce, from the enclosing cell
    private String xpathFromEnclosingCell;
	// For non-Salesforce, the XPath below the closest enclosing Form or Table, if Id is locator property was found
    private String nodeXpath;

    /**
     * Every field in this class starts null and is filled only through its setter, so any getter
     * may return null. Nothing here derives one field from another.
     */
    private String tagName;
    private String className;
	// The 'id' property is parsed by the Visualforce processor
    private String id;
	// The id of a child element whose id has missing binding context
    private String hiddenChildId;
    private String css;
    private String linkOrButtonText;
    private String nameAttr;
    private String valueAttr;
    private String placeholderAttr;
    private String typeAttr;
    private String label;
	// The Metadata Type of the field
    private String labelType;
	// Some Salesforce label types (e.g. PickList) require additional information
    private String labelQualifier;
    /**
     * Held by reference: the setter keeps the caller's list, so later changes to that list show
     * through the getter.
     */
    private List<String> parentFieldNames;
    /**
     * documentUrl and sfDocumentUrl are kept apart; setting one never fills the other.
     */
    private String documentUrl;
    private String powMappedFieldName;
	private String onclick;
    private String mappableComponentType;
    private PageSpecifier powMappedTargetPageObject;
    private List<NameAndValue> mappableComponentProperties;
    /**
     * Boxed so that null can mean no column index; unboxing a null here into an int throws
     * NullPointerException.
     */
    private Integer sfPageBlockColumnIndex;
    private String sfSiblingNameOrId;
    private String sfFacet;
    private String sfForNameOrId; // for Visualforce
    private String sfDocumentUrl;

    /**
     * Constructor for use after it is decoded by the Json parser.
     */
    public DomInfo() {
    }

    /**
     * @return XPath identifying this DOM element
     */
    public String getXpath() {
        return xpath;
    }

    /**
     * @param xpath The XPath identifying this DOM element
     */
    public void setXpath(String xpath) {
        this.xpath = xpath;
    }

    /**
     * @return HTML tag for this DOM element
     */
    public String getTagName() {
        return tagName;
    }

    /**
     * @param tagName HTML tag for this DOM element
     */
    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    /**
     * @return ID attribute value, if any, for this DOM element
     */
    public String getId() {
        return id;
    }

    /**
     * @param id ID attribute value for this DOM element
     */
    public void setId(String id) {
        this.id = id;
    }

	/**
	 * @return The id of a child element whose id has missing binding context
	 */
	public String getHiddenChildId() {
		return hiddenChildId;
	}

	/**
	 * @param hiddenChildId The id of a child element whose id has missing binding context
	 */
	public void setHiddenChildId(String hiddenChildId) {
		this.hiddenChildId = hiddenChildId;
	}

	/**
     * @return CSS selector string identifying this DOM element + 1 generation of ancestors
     */
    public String getCss() {
        return css;
    }

    /**
     * @param css CSS selector string identifying this DOM element + 1 generation of ancestors
     */
    public void setCss(String css) {
        this.css = css;
    }

    /**
     * @return Text for a "link" or "button" if the DOM element is one of those
     */
    public String getLinkOrButtonText() {
        return linkOrButtonText;
    }

    /**
     * @param linkOrButtonText Text for a "link" or "button" if the DOM element is one of those
     */
    public void setLinkOrButtonText(String linkOrButtonText) {
        this.linkOrButtonText = linkOrButtonText;
    }

    /**
     * @return Binding name for this DOM element
     */
    public String getNameAttr() {
        return nameAttr;
    }

    /**
     * @param nameAttr Binding name for this DOM element
     */
    public void setNameAttr(String nameAttr) {
        this.nameAttr = nameAttr;
    }

    /**
     * @return Value of "value" attribute for this DOM element, if it has one
     */
    public String getValueAttr() {
        return valueAttr;
    }

    /**
     * @param valueAttr Value of "value" attribute for this DOM element
     */
    public void setValueAttr(String valueAttr) {
        this.valueAttr = valueAttr;
    }

    /**
     * @return Page url for web element from scraper
     */
    public String getSfDocumentUrl() {
        return sfDocumentUrl;
    }

    /**
     * @param sfDocumentUrl Page url for web element from scraper
     */
    public void setSfDocumentUrl(String sfDocumentUrl) {
        this.sfDocumentUrl = sfDocumentUrl;
    }

    /**
     * @return class name attribute value, if any, for this DOM element
     */
    public String getClassName() {
        return className;
    }

    /**
     * @param className class name attribute value for this DOM element
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * @return Placeholder attribute value if this DOM element has one
     */
    public String getPlaceholderAttr() {
        return placeholderAttr;
    }

    /**
     * @param placeHolder Placeholder attribute value if this DOM element has one
     */
    public void setPlaceholderAttr(String placeHolder) {
        this.placeholderAttr = placeHolder;
    }

    /**
     * @return Names of the enclosing fields for this DOM element. For non-Salesforce, this would
     * be the name of the table column in which its innermost enclosing TD falls.
     */
    public List<String> getParentFieldNames() {
        return parentFieldNames;
    }

    /**
     * @param parentFieldNames Names of the enclosing fields for this DOM element
     */
    public void setParentFieldNames(List<String> parentFieldNames) {
        this.parentFieldNames = parentFieldNames;
    }

    /**
     * If this DOM element has a label, this is its text
     * @return Label text
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param label Label text for this DOM element
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * If this DOM element has a label, this is its type
     * @return Label type
     */
    public String getLabelType() {
        return labelType;
    }

    /**
     * Stores the Metadata Type of the field. Types such as PickList also need labelQualifier,
     * which is set separately.
     */
    public void setLabelType(String labelType) {
        this.labelType = labelType;
    }

	/**
	 * If this DOM element has a label, this is its qualifier
	 * @return Label qualifier
	 */
	public String getLabelQualifier() {
		return labelQualifier;
	}

	/**
	 * Stores the extra label information some label types need; it is independent of labelType and
	 * is not cleared when that changes.
	 */
	public void setLabelQualifier(String labelQualifier) {
		this.labelQualifier = labelQualifier;
	}

	/**
	 * @return Type attribute value for this DOM element
	 */
    public String getTypeAttr() {
        return typeAttr;
    }

    /**
     * @param typeAttr Type attribute value for this DOM element
     */
    public void setTypeAttr(String typeAttr) {
        this.typeAttr = typeAttr;
    }

	/**
	 * @return URL of the web page containing this DOM element
	 */
	public String getDocumentUrl() {
		return documentUrl;
	}

	/**
	 * @param documentUrl URL of the web page containing this DOM element
	 */
	public void setDocumentUrl(String documentUrl) {
		this.documentUrl = documentUrl;
	}

    /**
     * @return Visualforce custom component field name as configured in the project properties file.
     */
    public String getPowMappedFieldName() {
        return powMappedFieldName;
    }

    /**
     * @param powMappedFieldName Visualforce custom component field name as configured in the project properties file.
     */
    public void setPowMappedFieldName(String powMappedFieldName) {
        this.powMappedFieldName = powMappedFieldName;
    }

    /**
	 * @return XPath from the enclosing node, if any, for this DOM element
	 */
	public String getNodeXpath() {
		return nodeXpath;
	}

	/**
	 * @param nodeXpath XPath from the enclosing node, if any, for this DOM element
	 */
	public void setNodeXpath(String nodeXpath) {
		this.nodeXpath = nodeXpath;
	}

	/**
	 * Salesforce XPath up to the first enclosing identifiable element, built using ids; null until
	 * set.
	 */
	public String getXpathToTargetWithIds() {
		return xpathToTargetWithIds;
	}

	public void setXpathToTargetWithIds(String xpathToTargetWithIds) {
		this.xpathToTargetWithIds = xpathToTargetWithIds;
	}

	/**
	 * Same target as getXpathToTargetWithIds, but built without ids; null until set.
	 */
	public String getXpathToTargetWithoutIds() {
		return xpathToTargetWithoutIds;
	}

	public void setXpathToTargetWithoutIds(String xpathToTargetWithoutIds) {
		this.xpathToTargetWithoutIds = xpathToTargetWithoutIds;
	}

	/**
	 * Salesforce XPath taken from the enclosing cell.
	 */
	public String getXpathFromEnclosingCell() {
		return xpathFromEnclosingCell;
	}

	public void setXpathFromEnclosingCell(String xpathFromEnclosingTd) {
		this.xpathFromEnclosingCell = xpathFromEnclosingTd;
	}

	/**
	 * @return The 'onclick' property
	 */
	public String getOnclick() {
		return onclick;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}


    /***
     * SALESFORCE-specific fields
     *
     */

    public Integer getSfPageBlockColumnIndex() {
        return sfPageBlockColumnIndex;
    }

    /**
     * Null clears the column index.
     */
    public void setSfPageBlockColumnIndex(Integer sfPageBlockColumnIndex) {
        this.sfPageBlockColumnIndex = sfPageBlockColumnIndex;
    }

    public String getSfSiblingNameOrId() {
        return sfSiblingNameOrId;
    }

    public void setSfSiblingNameOrId(String sfSiblingNameOrId) {
        this.sfSiblingNameOrId = sfSiblingNameOrId;
    }

    public String getMappableComponentType() {
        return mappableComponentType;
    }

    public void setMappableComponentType(String mappableComponentType) {
        this.mappableComponentType = mappableComponentType;
    }

    public String getSfFacet() {
        return sfFacet;
    }

    public void setSfFacet(String sfFacet) {
        this.sfFacet = sfFacet;
    }

    public String getSfForNameOrId() {
        return sfForNameOrId;
    }

    public void setSfForNameOrId(String sfForNameOrId) {
        this.sfForNameOrId = sfForNameOrId;
    }

    /**
     * When the object is a Visualforce custom component, these are property name-value pairs for
     * the custom component as configured in the project properties file.
     */
    public List<NameAndValue> getMappableComponentProperties() {
        return mappableComponentProperties;
    }

    /**
     * When the object is a Visualforce custom component, these are property name-value pairs for
     * the custom component as configured in the project properties file.
     */
    public void setMappableComponentProperties(List<NameAndValue> mappableComponentProperties) {
        // Kept by reference; getMappableComponentProperty searches this same list, so edits to it
        // affect later lookups.
        this.mappableComponentProperties = mappableComponentProperties;
    }

    /**
     * When the object is a Visualforce custom component, this is the target Page Object as
     * configured in the project properties file.
     */
    public PageSpecifier getPowMappedTargetPageObject() {
    	return powMappedTargetPageObject;
    }

    /**
     * When the object is a Visualforce custom component, this is the target Page Object as
     * configured in the project properties file.
     */
    public void setPowMappedTargetPageObject(PageSpecifier powMappedTargetPageObject) {
    	this.powMappedTargetPageObject = powMappedTargetPageObject;
    }

    /**
     * If the object is a Visualforce custom component, this is the value configured in the
     * project properties file for the named property.
     *
     * @param propertyName Name of the property to look for
     * @return Corresponding value configured in the project properties file, or null if not found
     */
    public String getMappableComponentProperty(String propertyName) {
        // Returns null when the list is unset or the name is null. Names match exactly and
        // case-sensitively. The first entry with a matching name wins, so later duplicates are
        // never reached. A match whose value is null cannot be told apart from no match.
        if (mappableComponentProperties != null && propertyName != null) {
            for (NameAndValue prop : mappableComponentProperties) {
                if (propertyName.equals(prop.getName())) {
                    return prop.getValue();
                }
            }
        }
        return null;
    }

}
