package com.melsavio.network;

/**
 * Stand-in for the maker's HTTP library (not served): the server's answer.
 */
public class ApiResponse {
    public int code;
    public byte[] data;
}
