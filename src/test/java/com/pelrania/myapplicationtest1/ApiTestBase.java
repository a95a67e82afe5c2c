/*
 * Runs every test against a local HTTP server that ApiServer.start serves from stubs/api/data on a
 * free port. Each OkHttp call is redirected to that server, and the AsyncTask executor is replaced
 * so each background task has finished by the time the call that started it returns. Subclasses
 * use store to seed saved players before building a screen, and background to check a status bar's
 * colour.
 */
package com.pelrania.myapplicationtest1;

import android.widget.TextView;

import com.pelrania.myapplicationtest1.Players.Player;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import api.ApiServer;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Starts the API stand-in on a free port, sends the app's OkHttp calls to it and runs each of the
 * screens' AsyncTasks on a worker thread, waiting for it; the results reach the screens when the
 * main looper idles.
 */
@Config(shadows = ApiTestBase.ShadowOkHttpClient.class)
public abstract class ApiTestBase {

    /**
     * Protected so a test can stop it mid-test, after which every later call fails to connect.
     */
    protected HttpServer server;

    /** Sends each call to the stand-in's scheme, host and port, the path kept. */
    @Implements(OkHttpClient.class)
    public static class ShadowOkHttpClient {
        /**
         * Set in startApi before any screen is built; static because Robolectric makes one shadow
         * per client, and all of them must read the same address.
         */
        static HttpUrl api;
        @RealObject OkHttpClient client;

        @Implementation
        protected Call newCall(Request request) {
            // Only scheme, host and port are replaced; the path and query stay as the app built
            // them, so the path alone picks the data file.
            HttpUrl url = request.url().newBuilder().scheme(api.scheme()).host(api.host()).port(api.port()).build();
            // The @Direct reflector runs the real newCall; calling client.newCall here would enter
            // this shadow again and recurse.
            return reflector(Client.class, client).newCall(request.newBuilder().url(url).build());
        }

        @ForType(OkHttpClient.class)
        interface Client {
            @Direct
            Call newCall(Request request);
        }
    }

    @Before
    public void startApi() throws IOException {
        // Port 0 lets the system pick a free port; getAddress().getPort() below reads the one
        // actually bound.
        server = ApiServer.start(0, new File("stubs/api/data"));
        ShadowOkHttpClient.api = HttpUrl.get("http://127.0.0.1:" + server.getAddress().getPort());
        // The new thread keeps the network work off the calling thread, and join blocks until it
        // ends, so performClick returns with the fetch done.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                Thread worker = new Thread(command);
                worker.start();
                try {
                    worker.join();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @After
    public void stopApi() {
        server.stop(0);
        // Restores the default executor so this override does not carry into the next test class.
        ShadowPausedAsyncTask.reset();
    }

    static void store(Player... players) {
        ArrayList<Player> list = new ArrayList<Player>();
        for (Player p : players) list.add(p);
        // Writes the same preferences key the screens read, so it must run before the screen under
        // test is built.
        Player.save(RuntimeEnvironment.getApplication(), Player.storageKey, list);
    }

    static int background(TextView view) {
        // getCreatedFromResId gives the resource the drawable was inflated from, so status colours
        // compare as R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
