package com.syvinor.rhymetime;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syvinor.rhymetime.activities.HomeAct;
import com.syvinor.rhymetime.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import unnamed.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test host: a local media server that Constants.mediaBaseUrl points at, and the steps
 * that start the app from its launcher as a user does.
 */
public final class AppHost {
    public static final int FILE_SIZE = 64 * 1024;
    /** Milliseconds the media server waits after each 8 KB chunk. */
    public static volatile int chunkDelayMs = 0;
    public static volatile String lastRange;
    /** A path, such as "audio/baa.mp3", that the media server answers with 404. */
    public static volatile String missing;
    private static final HttpServer server;

    static {
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", AppHost::serve);
        server.start();
        Constants.mediaBaseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    private AppHost() {
    }

    /** The media bytes of any path: byte i is i % 251. */
    public static byte[] media() {
        byte[] data = new byte[FILE_SIZE];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 251);
        return data;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().equals("/" + missing)) {
            try {
                Thread.sleep(chunkDelayMs);
            } catch (InterruptedException e) {
                // Answers at once.
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] data = media();
        int from = 0;
        lastRange = exchange.getRequestHeaders().getFirst("Range");
        if (lastRange != null) {
            from = Integer.parseInt(lastRange.replaceAll("\\D", ""));
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (FILE_SIZE - 1) + "/" + FILE_SIZE);
        }
        exchange.sendResponseHeaders(lastRange != null ? 206 : 200, FILE_SIZE - from);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = from; at < FILE_SIZE; at += 8192) {
                out.write(data, at, Math.min(8192, FILE_SIZE - at));
                out.flush();
                Thread.sleep(chunkDelayMs);
            }
        } catch (IOException | InterruptedException e) {
            // The client went away, as a cancelled download does.
        }
        exchange.close();
    }

    public static String url(String path) {
        return Constants.mediaBaseUrl + path;
    }

    /** Runs what is due on the main thread, layout passes included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    /** Starts the launcher as a new process would: no downloads running, the server at full speed. */
    public static HomeAct startHome() {
        MainActivity.downloadCounts.clear();
        chunkDelayMs = 0;
        missing = null;
        HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
        idle();
        return home;
    }

    /** Taps the launcher entry with this title and starts the MainActivity it asks for. */
    public static MainActivity open(String title) {
        HomeAct home = startHome();
        ListView list = home.findViewById(R.id.home_categories);
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
                return (MainActivity) follow(home, MainActivity.class);
            }
        }
        throw new AssertionError("no category " + title);
    }

    /** Starts the activity that from asked for last, which must be of this class. */
    public static Activity follow(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static void click(RecyclerView list, int position, int id) {
        View row = row(list, position);
        (id == 0 ? row : row.findViewById(id)).performClick();
        idle();
    }

    public static void assertToast(String message) {
        assertTrue(ShadowToast.showedToast(message));
    }
}
