package com.elridor.core.connection;

import com.elridor.core.model.base.api.MimeContentType;

/**
 * How a REST request sends its body. For Multipart the content type is that of the body part.
 */
public enum RestBodyStyle {
    JSON(MimeContentType.JSON), Multipart(MimeContentType.JSON);

    private MimeContentType bodyContentType;

    RestBodyStyle(MimeContentType bodyContentType) {
        this.bodyContentType = bodyContentType;
    }

    public MimeContentType getBodyContentType() {
        return bodyContentType;
    }
}
