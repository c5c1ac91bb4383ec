/*
 * Checks BitmapUtils end to end under Robolectric. A solid red PNG is decoded, scaled, re-encoded,
 * written to a temp file and read back. A small local HTTP server serves another PNG, and
 * Host.until idles the main looper until the asynchronous URL loader calls back. The second test
 * also requires an empty URL to throw NullPointerException.
 */
package com.brarilio.lxgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.brarilio.Host;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    /**
     * Encodes with BitmapUtils itself, so every test here relies on Bitmap2Bytes producing bytes
     * that BitmapFactory can decode again.
     */
    private static byte[] png(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return BitmapUtils.Bitmap2Bytes(bitmap);
    }

    @Test
    public void decodeScaleEncodeSaveAndReadBack() throws Exception {
        Bitmap decoded = BitmapUtils.getPicFromBytes(png(40, 20), null);
        Bitmap zoomed = BitmapUtils.zoomBitmap(decoded, 10, 30);
        byte[] bytes = BitmapUtils.Bitmap2Bytes(zoomed);
        // With inJustDecodeBounds set, the decode only fills outWidth and outHeight, so the 40x20
        // source scaled to 10x30 is checked without allocating pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapUtils.getPicFromBytes(bytes, bounds);
        assertEquals(10, bounds.outWidth);
        assertEquals(30, bounds.outHeight);

        File file = BitmapUtils.getFileFromBytes(bytes, File.createTempFile("zoomed", ".png").getPath());
        // Reading from the file and from an in-memory stream must both return exactly the encoded
        // bytes, so readStream is checked apart from the source.
        assertArrayEquals(bytes, BitmapUtils.readStream(new FileInputStream(file)));
        assertArrayEquals(bytes, BitmapUtils.readStream(new ByteArrayInputStream(bytes)));
    }

    @Test
    public void loadsFromUrlAndRefusesAnEmptyOne() throws Exception {
        final byte[] image = png(8, 6);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, 0); // chunked: no content length
                // The image decodes to 8x6 only if the loader reads until the stream ends, because
                // no declared length is sent.
                exchange.getResponseBody().write(image);
                exchange.close();
            }
        });
        server.start();
        // A one-element array lets the anonymous listener hand the bitmap back; the test then
        // polls for it rather than assuming the callback has already run.
        final Bitmap[] loaded = new Bitmap[1];
        BitmapUtils.getBitmap("http://127.0.0.1:" + server.getAddress().getPort() + "/a.png", new BitmapUtils.OnImgLoadCompleteListener() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                loaded[0] = bitmap;
            }
        });
        // Host.until idles the main looper and checks every 20 ms, up to 500 times; a false result
        // fails the test.
        assertTrue(Host.until(new Host.Condition() {
            @Override
            public boolean done() {
                return loaded[0] != null;
            }
        }));
        server.stop(0);
        assertEquals(8, loaded[0].getWidth());
        assertEquals(6, loaded[0].getHeight());
        try {
            // No listener is passed because the call must throw before any loading starts.
            BitmapUtils.getBitmap("", null);
            throw new AssertionError("an empty url is refused");
        } catch (NullPointerException expected) {
        }
    }
}
