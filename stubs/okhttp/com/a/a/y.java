package com.a.a;

import java.io.InputStream;

import okhttp3.ResponseBody;

/** Stand-in for the obfuscated HTTP library's response body (see t): b() is its stream. */
public class y {

    private final ResponseBody body;

    y(ResponseBody body) {
        this.body = body;
    }

    public InputStream b() {
        return body.byteStream();
    }
}
