/*
 * Wraps the content assist proposals answering a GetContentAssistProposalsRequest, or a failure
 * case and remedy when there are none to give. Both constructors pass the method name and the
 * request to the parent before anything else.
 */
package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.IdeContentAssistProposal;

import java.util.List;

public class GetContentAssistProposalsResponse extends ChromeIdeResponseImpl{
	
	private static final String METHOD = "IDE.getContentAssistProposalsResponse";	
    private List<IdeContentAssistProposal> proposals;

    public GetContentAssistProposalsResponse(GetContentAssistProposalsRequest request, List<IdeContentAssistProposal> proposals) {
	    super(METHOD, request);
	    this.proposals = proposals;
    }

    /**
     * proposals stays null in this failure form.
     */
    public GetContentAssistProposalsResponse(GetContentAssistProposalsRequest request, String failureCase, String failureRemedy) {
		super(METHOD, request, failureCase, failureRemedy);
	}

	public List<IdeContentAssistProposal> getProposals() {
		return proposals;
	}

	public void setProposals(List<IdeContentAssistProposal> proposals) {
		this.proposals = proposals;
	}
}
