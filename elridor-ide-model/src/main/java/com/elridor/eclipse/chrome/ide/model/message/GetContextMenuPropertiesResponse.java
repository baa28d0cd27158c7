/*
 * Reports which context menu actions apply to the item named in a GetContextMenuPropertiesRequest:
 * six boolean permissions plus a list of test API clauses that may be added. The single
 * constructor passes the method name and request to the parent and then copies every flag and the
 * list, and a setter for each value allows later changes.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.core.model.api.api.ITestApiClause;

import java.util.List;

public class GetContextMenuPropertiesResponse extends ChromeIdeResponseImpl
{
	private static final String METHOD = "IDE.getContextMenuPropertiesResponse";

	private boolean canRemove;
	private boolean isEditable;
	private boolean canToggleBreakpoint;
	private boolean canJumpto;
	private boolean canRename;
	private boolean canDisable;
	private List<ITestApiClause> addableClauses;
	
	/**
	 * Arguments map by position, not by the order of the assignments: editable fills isEditable
	 * and canJumpTo fills canJumpto. The list is stored as given, so a null list stays null.
	 */
	public GetContextMenuPropertiesResponse(GetContextMenuPropertiesRequest testCaseRequest, boolean canRemove, boolean editable, boolean canToggleBreakpoint, boolean canJumpTo, boolean canRename, boolean canDisable, List<ITestApiClause> addableClauses)
    {
	    super(METHOD, testCaseRequest);
	    this.canRemove = canRemove;
	    this.isEditable = editable;
	    this.canToggleBreakpoint = canToggleBreakpoint;
	    this.canJumpto = canJumpTo;
	    this.addableClauses = addableClauses;
	    this.canRename = canRename;
	    this.canDisable = canDisable;
    }

	public boolean isCanRemove() {
		return canRemove;
	}

	public void setCanRemove(boolean canRemove) {
		this.canRemove = canRemove;
	}

	/**
	 * Reads the isEditable field; the getter and setter drop the is prefix from the field name.
	 */
	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	public List<ITestApiClause> getAddableClauses() {
		return addableClauses;
	}

	public void setAddableClauses(List<ITestApiClause> addableClauses) {
		this.addableClauses = addableClauses;
	}

	public boolean isCanToggleBreakpoint() {
		return canToggleBreakpoint;
	}

	public void setCanToggleBreakpoint(boolean canToggleBreakpoint) {
		this.canToggleBreakpoint = canToggleBreakpoint;
	}

	public boolean isCanJumpto() {
		return canJumpto;
	}

	public void setCanJumpto(boolean canJumpto) {
		this.canJumpto = canJumpto;
	}

	public boolean isCanRename() {
		return canRename;
	}

	public void setCanRename(boolean canRename) {
		this.canRename = canRename;
	}

	public boolean isCanDisable() {
		return canDisable;
	}

	public void setCanDisable(boolean canDisable) {
		this.canDisable = canDisable;
	}
}
