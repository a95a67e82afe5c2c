package com.pelrania.myapplicationtest1;

import android.widget.TextView;

import com.pelrania.myapplicationtest1.Players.Player;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import api.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the API stand-in on a free port, points api.url at it and runs each of the screens'
 * AsyncTasks on a worker thread, waiting for it; the results reach the screens when the main
 * looper idles.
 */
public abstract class ApiTestBase {

    protected HttpServer server;

    @Before
    public void startApi() throws IOException {
        server = ApiServer.start(0, new File("stubs/api/data"));
        System.setProperty("api.url", "http://127.0.0.1:" + server.getAddress().getPort());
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
        System.clearProperty("api.url");
        ShadowPausedAsyncTask.reset();
    }

    static void store(Player... players) {
        ArrayList<Player> list = new ArrayList<Player>();
        for (Player p : players) list.add(p);
        Player.save(RuntimeEnvironment.getApplication(), Player.storageKey, list);
    }

    static int background(TextView view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
