package com.a.a.a.b;

import com.a.a.v;
import com.a.a.x;
import com.a.a.y;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

/**
 * Every method shares one of a few single-letter names, so overloads resolve only by argument
 * types.
 */
public interface s {


    a.q a(v request, long contentLength);

    void a(v request) throws IOException;

    void a() throws IOException;

    void c() throws IOException;

    x.a_2 b() throws IOException;

    y a(x response);

    void a(o streamAllocation) throws InterruptedIOException, ProtocolException;

    boolean d();


}
