package com.a.a;

import okhttp3.Request;

/** Stand-in for the obfuscated HTTP library's request (see t): wraps an OkHttp request. */
public class v {

    final Request request;

    v(Request request) {
        this.request = request;
    }

    /** The request builder: a(url), b(header name, value), then a() builds. */
    public static class a_2 {
        private final Request.Builder builder = new Request.Builder();

        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        public a_2 b(String name, String value) {
            builder.header(name, value);
            return this;
        }

        public v a() {
            return new v(builder.build());
        }
    }
}
