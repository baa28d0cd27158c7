package com.elridor.core.connection.rest;

import com.elridor.core.connection.WebServiceCertificateType;

/**
 * The parts of a web service connection URL that say which client certificate to present.
 */
public abstract class AbstractWebServiceUrl {

    protected WebServiceCertificateType certificateType = WebServiceCertificateType.NONE;
    /** Path of the certificate file, relative to the test project or absolute. */
    protected String certLocation;
    protected String passphrase;

    public WebServiceCertificateType getCertificateType() {
        return certificateType;
    }

    public String getCertLocation() {
        return certLocation;
    }

    public String getPassphrase() {
        return passphrase;
    }
}
