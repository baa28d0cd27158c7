package com.elridor.eclipse.chrome.ide.model;

/**
 * A content assist proposal: the text offered for the requested text and offset.
 */
public class IdeContentAssistProposal {
    private String text;

    public IdeContentAssistProposal() {
    }

    public IdeContentAssistProposal(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
