package com.elridor.eclipse.chrome.ide.model.message;

import com.elridor.eclipse.chrome.ide.model.PageControl;

import java.util.List;

/**
 * Response carrying the page controls.
 */
public class GetPageControlsResponse extends ChromeIdeResponseImpl {
    private static final String METHOD = "IDE.getPageControlsResponse";

    private List<PageControl> pageControls;

    /**
     * Normal constructor. Sets success to true, and includes the pageControls.
     *
     * @param request
     * @param pageControls
     */
    public GetPageControlsResponse(GetPageControlsRequest request, List<PageControl> pageControls) {
        super(METHOD, request);
        // Stored by reference, not copied.
        this.pageControls = pageControls;
    }

    /**
     * Failure constructor. Sets success to false and does not have any pageControls
     *
     * @param request
     * @param failureCase
     * @param failureRemedy
     */
    public GetPageControlsResponse(GetPageControlsRequest request, String failureCase, String failureRemedy) {
        // pageControls stays null, so check isSuccessful to tell failure apart from an empty
        // result.
        super(METHOD, request, failureCase, failureRemedy);
    }

    public List<PageControl> getPageControls() {
        return pageControls;
    }

    public void setPageControls(List<PageControl> pageControls) {
        this.pageControls = pageControls;
    }
}
