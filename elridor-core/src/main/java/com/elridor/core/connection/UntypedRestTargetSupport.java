package com.elridor.core.connection;

/**
 * Reads the URI of an untyped REST target: "rest:" and the HTTP method, optionally followed by
 * ";bodyStyle=" and a RestBodyStyle name, e.g. "rest:PUT;bodyStyle=Multipart".
 */
public class UntypedRestTargetSupport {

    private static final String SCHEME = "rest:";
    private static final String BODY_STYLE = "bodyStyle=";

    /**
     * The HTTP methods a target may name, and whether a request with them carries a body.
     */
    public enum RestMethod {
        GET(false), POST(true), PUT(true), PATCH(true), DELETE(false);

        private boolean hasBody;

        RestMethod(boolean hasBody) {
            this.hasBody = hasBody;
        }

        public boolean hasBody() {
            return hasBody;
        }
    }

    public static class UntypedRestTargetUrl {
        private RestMethod method;
        private RestBodyStyle bodyStyle;

        public UntypedRestTargetUrl(RestMethod method, RestBodyStyle bodyStyle) {
            this.method = method;
            this.bodyStyle = bodyStyle;
        }

        public RestMethod getMethod() {
            return method;
        }

        /**
         * Null when the URI names no body style.
         */
        public RestBodyStyle getBodyStyle() {
            return bodyStyle;
        }
    }

    /**
     * Returns true if the URI is an untyped REST target that parseUrl accepts.
     */
    public static boolean testUrl(String uriString) {
        try {
            parseUrl(uriString);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Throws IllegalArgumentException for anything else than "rest:METHOD[;bodyStyle=STYLE]".
     */
    public static UntypedRestTargetUrl parseUrl(String uriString) {
        if (uriString == null || !uriString.startsWith(SCHEME)) {
            throw new IllegalArgumentException("Not an untyped REST target: " + uriString);
        }
        String[] parts = uriString.substring(SCHEME.length()).split(";");
        RestBodyStyle bodyStyle = null;
        for (int i = 1; i < parts.length; i++) {
            if (!parts[i].startsWith(BODY_STYLE)) {
                throw new IllegalArgumentException("Unknown part of untyped REST target: " + parts[i]);
            }
            bodyStyle = RestBodyStyle.valueOf(parts[i].substring(BODY_STYLE.length()));
        }
        return new UntypedRestTargetUrl(RestMethod.valueOf(parts[0]), bodyStyle);
    }
}
