package com.a.a;

import okhttp3.Response;

/** Stand-in for the obfuscated HTTP library's response (see t): e() is its body. */
public class x {

    private final Response response;

    x(Response response) {
        this.response = response;
    }

    public y e() {
        return new y(response.body());
    }

    /** Named by com.a.a.a.b.s only. */
    public static class a_2 {
    }
}
