/*
 * Stand-in for the audiostream-metadata-retriever library (com.vodyasov.amr), which no registry
 * serves here: our own small replacement written from how the app calls it.
 * Callback interface of AudiostreamMetadataManager; all calls arrive on the main thread.
 */
package com.vodyasov.amr;

import java.util.List;

public interface OnNewMetadataListener {

    /**
     * Called once per reading with the stream's HTTP response header names and values (parallel
     * lists). The stand-in leaves the extra key/value lists and the decode error list empty.
     */
    void onNewHeaders(String stringUri, List<String> headerNames, List<String> headerValues,
                      List<String> extraKeys, List<String> extraValues, List<String> decodeErrors);

    /** Called with the StreamTitle of an ICY metadata block whenever it changes. */
    void onNewStreamTitle(String stringUri, String streamTitle);
}
