package com.a.a;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Stand-in for the app's obfuscated HTTP client, which can't be had here: each call is handed on
 * to the real OkHttp. When the system property api.url is set (e.g. http://127.0.0.1:8089), every
 * request goes to its scheme, host and port instead, the path kept.
 */
public class t {

    private final OkHttpClient client = new OkHttpClient();

    public Call a(v request) {
        Request r = request.request;
        String base = System.getProperty("api.url");
        if (base != null) {
            HttpUrl to = HttpUrl.get(base);
            r = r.newBuilder().url(r.url().newBuilder()
                    .scheme(to.scheme()).host(to.host()).port(to.port()).build()).build();
        }
        return new Call(client.newCall(r));
    }

    /** A prepared request; a() executes it. */
    public static class Call {
        private final okhttp3.Call call;

        Call(okhttp3.Call call) {
            this.call = call;
        }

        public x a() throws IOException {
            return new x(call.execute());
        }
    }
}
