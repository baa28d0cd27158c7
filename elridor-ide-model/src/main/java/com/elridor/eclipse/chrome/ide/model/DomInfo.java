/*
 * Carries what was read about one element of a web page: several XPath forms, tag, id, class, CSS
 * and attribute values, a synthesized label and where it sits, the URL of the document it came
 * from, and data for mapping it onto a component. Apart from a lookup of one named value among the
 * mappable component properties, every member is a plain getter or setter. Setters keep the
 * references they are given, so any list handed in is shared with the caller, and any field may be
 * null until it is set.
 */
package com.elridor.eclipse.chrome.ide.model;

import com.elridor.core.model.base.java.NameAndValue;

import java.util.List;

public class DomInfo {
	/**
	 * General XPath for the element; the alternative forms below, with ids, without ids and
	 * relative to an enclosing cell, are stored independently and no setter derives one from
	 * another.
	 */
	private String xpath;
	private String xpathToTargetWithIds;
	private String xpathToTargetWithoutIds;
	private String xpathFromEnclosingCell;
	private String nodeXpath; //xpath to node (e.g. td.fieldPromptActive)

	private String tagName;
	private String className;
	private String id;
	private String hiddenChildId;
	private String css;
	private String linkOrButtonText;
	private String nameAttr;
	private String valueAttr;
	private String placeholderAttr;
	private String typeAttr;
	private String label; //our synthesized label (may not be correct for labels which follow or lie in another element
	private String labelType; //style of label location, if applicable (may be missing - only relevant for table cells)
	private String labelQualifier; //label qualifier for label (only relevant for table cells)
	private List<String> parentFieldNames;
	
	private String documentUrl; //type of url where this dom info was read
	private String powMappedFieldName;
	private String onclick;
	private String mappableComponentType;
	private PageSpecifier powMappedTargetPageObject;
	/**
	 * Name/value pairs that getMappableComponentProperty searches in list order; names may repeat,
	 * in which case only the first matching entry is ever returned.
	 */
	private List<NameAndValue> mappableComponentProperties;
	/**
	 * Boxed so that null can mean no column index was recorded, where a primitive int would
	 * silently default to 0.
	 */
	private Integer sfPageBlockColumnIndex;
	private String sfSiblingNameOrId; 
	private String sfFacet;
	private String sfForNameOrId;
	/**
	 * Kept apart from documentUrl; neither setter reads or changes the other field.
	 */
	private String sfDocumentUrl;
	private String headerCss;
	
	public String getXpath() {
		return xpath;
	}
	
	public void setXpath(String xpath) {
		this.xpath = xpath;
	}
	
	public String getTagName() {
		return tagName;
	}
	
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getHiddenChildId() {
		return hiddenChildId;
	}
	
	public void setHiddenChildId(String hiddenChildId) {
		this.hiddenChildId = hiddenChildId;
	}
	
	public String getCss() {
		return css;
	}
	
	public void setCss(String css) {
		this.css = css;
	}
	
	public String getLinkOrButtonText() {
		return linkOrButtonText;
	}
	
	public void setLinkOrButtonText(String linkOrButtonText) {
		this.linkOrButtonText = linkOrButtonText;
	}
	
	public String getNameAttr() {
		return nameAttr;
	}
	
	public void setNameAttr(String nameAttr) {
		this.nameAttr = nameAttr;
	}

	public String getValueAttr() {
		return valueAttr;
	}
	
	public void setValueAttr(String valueAttr) {
		this.valueAttr = valueAttr;
	}
	
	public String getSfDocumentUrl() {
		return sfDocumentUrl;
	}
	
	public void setSfDocumentUrl(String sfDocumentUrl) {
		this.sfDocumentUrl = sfDocumentUrl;
	}

	public String getClassName() {
		return className;
	}
	
	public void setClassName(String className) {
		this.className = className;
	}
	
	public String getPlaceholderAttr() {
		return placeholderAttr;
	}
	
	/**
	 * The parameter name differs from the field, but the value goes into placeholderAttr
	 * unchanged.
	 */
	public void setPlaceholderAttr(String placeHolder) {
		this.placeholderAttr = placeHolder;
	}
	/**
	 * Returns the stored list itself, so adding or removing entries through it changes this
	 * DomInfo.
	 */
	public List<String> getParentFieldNames() {
		return parentFieldNames;
	}
	public void setParentFieldNames(List<String> parentFieldNames) {
		this.parentFieldNames = parentFieldNames;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getLabelType() {
		return labelType;
	}
	
	public void setLabelType(String labelType) {
		this.labelType = labelType;
	}
	
	public String getLabelQualifier() {
		return labelQualifier;
	}
	
	public void setLabelQualifier(String labelQualifier) {
		this.labelQualifier = labelQualifier;
	}
	
	public String getTypeAttr() {
		return typeAttr;
	}
	public void setTypeAttr(String typeAttr) {
		this.typeAttr = typeAttr;
	}

	public String getDocumentUrl() {
		return documentUrl;
	}

	public void setDocumentUrl(String documentUrl) {
		this.documentUrl = documentUrl;
	}

	public String getPowMappedFieldName() {
		return powMappedFieldName;
	}

	public void setPowMappedFieldName(String powMappedFieldName) {
		this.powMappedFieldName = powMappedFieldName;
	}

	public String getNodeXpath() {
		return nodeXpath;
	}

	public void setNodeXpath(String nodeXpath) {
		this.nodeXpath = nodeXpath;
	}

	public String getXpathToTargetWithIds() {
		return xpathToTargetWithIds;
	}

	public void setXpathToTargetWithIds(String xpathToTargetWithIds) {
		this.xpathToTargetWithIds = xpathToTargetWithIds;
	}

	public String getXpathToTargetWithoutIds() {
		return xpathToTargetWithoutIds;
	}

	public void setXpathToTargetWithoutIds(String xpathToTargetWithoutIds) {
		this.xpathToTargetWithoutIds = xpathToTargetWithoutIds;
	}

	public String getXpathFromEnclosingCell() {
		return xpathFromEnclosingCell;
	}

	/**
	 * The parameter name differs from the field; the value is stored in xpathFromEnclosingCell as
	 * given.
	 */
	public void setXpathFromEnclosingCell(String xpathFromEnclosingTd) {
		this.xpathFromEnclosingCell = xpathFromEnclosingTd;
	}

	public String getOnclick() {
		return onclick;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	/**
	 * Null when no index was set, so callers must not unbox it without checking.
	 */
	public Integer getSfPageBlockColumnIndex() {
		return sfPageBlockColumnIndex;
	}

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
	 * Hands back the same list the lookup below searches, so changes made through it affect later
	 * lookups.
	 */
	public List<NameAndValue> getMappableComponentProperties() {
		return mappableComponentProperties;
	}

	public void setMappableComponentProperties(List<NameAndValue> mappableComponentProperties) {
		this.mappableComponentProperties = mappableComponentProperties;
	}

	public PageSpecifier getPowMappedTargetPageObject() {
		return powMappedTargetPageObject;
	}

	public void setPowMappedTargetPageObject(PageSpecifier powMappedTargetPageObject) {
		this.powMappedTargetPageObject = powMappedTargetPageObject;
	}

	/**
	 * Walks the properties in order and returns the value of the first entry whose name equals
	 * propertyName exactly, with case counted. It returns null when the list or the name is null
	 * or nothing matches, and also when the matching entry's value is null, so these cases look
	 * the same to callers. Example: with entries (a,1), (b,2), (a,3), asking for "a" returns "1".
	 */
	public String getMappableComponentProperty(String propertyName) {
		if (mappableComponentProperties == null || propertyName == null)
			return null;
		for (NameAndValue prop : mappableComponentProperties) {
			// propertyName is the receiver of equals, so an entry with a null name is passed over
			// instead of throwing.
			if (propertyName.equals(prop.getName())) {
				return prop.getValue();
			}
		}
		return null;
	}

	public String getHeaderCss() {
		return headerCss;
	}

	public void setHeaderCss(String headerCss) {
		this.headerCss = headerCss;
	}
}
