/*
 * Declares a contract over OkHttp types: one method takes a Request and content length and returns
 * a Sink, others take a Request, return a Response.Builder, map a Response to a ResponseBody, or
 * take a StreamAllocation.
 */
package com.a.a.a.b;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.StreamAllocation;
import okio.Sink;

public interface s {


    Sink a(Request request, long contentLength);

    void a(Request request) throws IOException;

    void a() throws IOException;

    void c() throws IOException;

    Response.Builder b() throws IOException;

    ResponseBody a(Response response);

    void a(StreamAllocation streamAllocation) throws InterruptedIOException, ProtocolException;

    boolean d();


}
