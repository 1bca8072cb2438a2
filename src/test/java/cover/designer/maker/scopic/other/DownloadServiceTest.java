/*
 * Runs DownloadService against an HttpServer on a free local port with two routes. /ok.jpg sends a
 * 5000-byte body in full, and /broken.jpg sends 2000 bytes and then drops the connection.
 * download() sends a request intent, waits for the reply broadcast on the caller's action, and
 * returns its out_msg code. The tests expect 120 for a full download, 119 after a cancel broadcast
 * and 121 for a failed one, and check what is left on disk.
 */
package cover.designer.maker.scopic.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import cover.designer.maker.scopic.model.DownloadRequest;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * The body served by /ok.jpg. startServer fills it with the low byte of each index, so a
     * truncated or shifted copy fails assertArrayEquals.
     */
    private static final byte[] IMAGE = new byte[5000];
    private HttpServer server;
    private String base;
    private ServiceController<DownloadService> controller;
    /**
     * Counts starts across download calls so that each command gets a new start ID.
     */
    private int startId;

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < IMAGE.length; i++) IMAGE[i] = (byte) i;
        // Port 0 lets the system choose a free port, and base is built from the port it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok.jpg", exchange -> {
            exchange.sendResponseHeaders(200, IMAGE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(IMAGE);
            }
        });
        // Sends part of the body, then drops the connection.
        server.createContext("/broken.jpg", exchange -> {
            // A length of 0 makes HttpServer use chunked transfer, so the headers do not say how
            // long the body should be.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(IMAGE, 0, 2000);
            exchange.getResponseBody().flush();
            // Throwing ends the exchange before the chunked body is finished, so the client's read
            // fails partway through.
            throw new RuntimeException("connection dropped");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        controller = Robolectric.buildService(DownloadService.class).create();
    }

    @After
    public void stopServer() {
        // stop(0) closes the server without waiting for open exchanges.
        server.stop(0);
        controller.destroy();
    }

    /**
     * Sends the request as BackgroundActivity does, with a reply action of its own, and waits for
     * the service's reply broadcast.
     */
    private int download(String url, File destination) throws Exception {
        // Each destination gets its own reply action, so a reply can be matched to its request.
        String action = "download." + destination.getName();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class);
        intent.putExtra("in_msg", new DownloadRequest(url, destination.getPath()));
        intent.putExtra("response", action);
        Application app = RuntimeEnvironment.getApplication();
        // Broadcasts already sent are counted first, so the reply is the first one after this
        // point.
        int before = shadowOf(app).getBroadcastIntents().size();
        controller.withIntent(intent).startCommand(0, ++startId);
        // Polls every 25 ms for up to 200 rounds, about 5 seconds. Exactly one new broadcast must
        // have arrived by the end.
        for (int i = 0; i < 200 && shadowOf(app).getBroadcastIntents().size() == before; i++) {
            Thread.sleep(25);
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(before + 1, sent.size());
        Intent reply = sent.get(before);
        assertEquals(action, reply.getAction());
        assertTrue(reply.hasCategory(Intent.CATEGORY_DEFAULT));
        // A missing out_msg reads as 0, which matches none of the codes the tests expect.
        return reply.getIntExtra("out_msg", 0);
    }

    @Test
    public void downloadsTheFileThenRepliesCancelledAfterACancelBroadcast() throws Exception {
        File folder = Environment.getExternalStorageDirectory();
        File first = new File(folder, "1.jpg");
        assertEquals(120, download(base + "ok.jpg", first));
        assertArrayEquals(IMAGE, Files.readAllBytes(first.toPath()));

        Intent cancel = new Intent("cancel_flag").putExtra("cancel_msg", 119);
        // LocalBroadcastManager delivers on the main looper, so idle() is needed for the service
        // to receive the cancel before the next download.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(cancel);
        shadowOf(Looper.getMainLooper()).idle();

        File second = new File(folder, "2.jpg");
        assertEquals(119, download(base + "ok.jpg", second));
        // The cancelled request leaves no file, even though the server would send the full body.
        assertFalse(second.exists());
    }

    @Test
    public void aFailedDownloadReplies121AndLeavesNoFile() throws Exception {
        File folder = Environment.getExternalStorageDirectory();
        File broken = new File(folder, "broken.jpg");
        assertEquals(121, download(base + "broken.jpg", broken));
        // The 2000 bytes received before the drop are not kept as a partial file.
        assertFalse(broken.exists());
    }
}
