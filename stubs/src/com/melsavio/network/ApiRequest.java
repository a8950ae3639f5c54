package com.melsavio.network;

/**
 * Stand-in for the maker's HTTP library (not served): one POST request to the app's server.
 */
public class ApiRequest {
    /** Path below the base URL, e.g. "/v1/app/config". */
    public String path;
    /** The JSON body, as RequestBuilder.build gives it. */
    public byte[] body;
}
