/*
 * Pairs each certificate format with the KeyStore type string used to read it: PFX files are read
 * as PKCS12.
 */
package com.elridor.core.connection;

/**
 * Describes Certificate formats and corresponding keyStore types
 *
 */
public enum WebServiceCertificateType {
    NONE("NONE"), PFX("PKCS12");

    private String keyStoreType;

    WebServiceCertificateType(String keyStoreType) {
        this.keyStoreType = keyStoreType;
    }

    public String getKeyStoreType() {
        return keyStoreType;
    }
}
