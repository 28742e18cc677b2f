/*
 * Stand-in for the audiostream-metadata-retriever library (com.vodyasov.amr), which no registry
 * serves here: our own small replacement written from how the app calls it.
 * User-Agent values the metadata reader can send.
 */
package com.vodyasov.amr;

public enum UserAgent {
    WINDOWS_MEDIA_PLAYER("Windows-Media-Player/11.0.5721.5145");

    private final String userAgent;

    UserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /** The User-Agent header value. */
    public String getStringUserAgent() {
        return userAgent;
    }
}
