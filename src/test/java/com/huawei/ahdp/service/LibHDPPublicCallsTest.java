/*
 * Tests the static LibHDP helpers under Robolectric. It covers update version checks, an APK
 * download from a local HTTP server, encryption of the token and of values, the three older
 * ciphertext forms decryptOld reads, app list and session state, bitmap decoding, scaling and
 * blending, and the client type with its version suffix. The download tests share the reports list
 * and lastPercent, which a main-looper Handler fills. The server field is shared so tearDown can
 * stop it. LibHDP keeps its state in statics, so tearDown puts clientType back to the default
 * after every test.
 */
package com.huawei.ahdp.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.huawei.ahdp.wi.AppModel;
import com.huawei.ahdp.wi.PasswordUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class LibHDPPublicCallsTest
{
    /**
     * The Robolectric application, used for shared preferences, the storage path and the app
     * version lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The what value of every message the download handler receives, in arrival order, compared
     * against the ApkDownloadTask codes.
     */
    private final List<Integer> reports = new ArrayList<Integer>();
    /**
     * The arg1 of the latest handler message; the failed-download check expects 0 here because no
     * data came.
     */
    private int lastPercent;
    /**
     * Set by serve and stopped in tearDown, so the port is freed even when an assertion fails part
     * way.
     */
    private HttpServer server;

    @After
    public void tearDown()
    {
        if (server != null)
        {
            // A delay of 0 closes the server at once, without waiting for exchanges still in
            // progress.
            server.stop(0);
        }
        // The client type test sets a non-default type, and later tests expect isDefaultClient and
        // the unsuffixed version name.
        ReflectionHelpers.setStaticField(LibHDP.class, "clientType", LibHDP.CLIENT_TYPE_DEFAULT);
    }

    /** Serves body on 127.0.0.1 in chunks, pausing between them, with the given status. */
    private String serve(final int status, final byte[] body, final int chunk, final long pauseMs) throws Exception
    {
        // Port 0 lets the system pick a free port, which the returned URL reads back from
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/aHDP.apk", exchange -> {
            // A length of -1 sends no body, so for non-200 statuses nothing is written and body
            // may be null; for 200 the full length is declared up front.
            exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody())
            {
                // Writes in chunk-sized slices, each flushed and followed by a pause. For example,
                // 100000 bytes at chunk 10000 gives ten writes, so the client receives the data
                // over time and can report progress between slices.
                for (int i = 0; status == 200 && i < body.length; i += chunk)
                {
                    out.write(body, i, Math.min(chunk, body.length - i));
                    out.flush();
                    Thread.sleep(pauseMs);
                }
            }
            catch (Exception e)
            {
                // the client stopped reading
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/aHDP.apk";
    }

    /** Starts the download and runs the main looper until a report of what arrives or time runs out. */
    private void download(String url, int what, boolean stopOnProgress) throws InterruptedException
    {
        // Robolectric only delivers main-looper messages when the loop below idles it, so the
        // download's reports arrive there and not on the download thread.
        LibHDP.setHandler(new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                reports.add(msg.what);
                lastPercent = msg.arg1;
                if (stopOnProgress)
                {
                    // With stopOnProgress, the first report clears LibHDP.downFlag, which is how
                    // the stop test cancels a transfer mid-way.
                    LibHDP.downFlag = false;
                }
            }
        });
        LibHDP.downloadAPK(url, context);
        // Waits at most ten seconds; if the expected what never arrives, the loop ends and the
        // caller's assertions decide the result.
        long end = System.currentTimeMillis() + 10000;
        while (!reports.contains(what) && System.currentTimeMillis() < end)
        {
            // Idling delivers the queued messages, and the sleep gives the download thread time to
            // post more.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static File apk()
    {
        return new File(Environment.getExternalStorageDirectory(), "FusionAccess/aHDP.apk");
    }

    @Test
    public void checkUpdateComparesVersions()
    {
        // The app's version is 1.9.9, as the client type test shows, so only a newer version gives
        // true. "1.10.0" passes only if the parts compare as numbers, since 10 > 9 even though
        // "1.10" sorts before "1.9" as text.
        assertTrue(LibHDP.checkUpdate(context, "1.10.0"));
        assertFalse(LibHDP.checkUpdate(context, "1.9.9"));
        assertFalse(LibHDP.checkUpdate(context, "1.9.8"));
    }

    @Test
    public void downloadSavesTheUpdateAndReportsProgress() throws Exception
    {
        byte[] body = new byte[100000];
        // Random bytes make the byte-for-byte compare catch dropped or reordered chunks.
        new SecureRandom().nextBytes(body);
        download(serve(200, body, 10000, 1), ApkDownloadTask.DOWNLOAD_DONE, false);
        assertTrue(reports.contains(ApkDownloadTask.DOWNLOAD_PROGRESS));
        // DONE must be the last report, after every progress message.
        assertEquals(ApkDownloadTask.DOWNLOAD_DONE, (int) reports.get(reports.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(apk().toPath()));
    }

    @Test
    public void stoppedOrFailedDownloadLeavesNoFile() throws Exception
    {
        // Removes any APK the other download test left, so the absence check below means
        // something.
        apk().delete();
        // Fifty 1000-byte chunks with 20 ms pauses take about a second, so the first progress
        // report, which stops the transfer, comes well before the end.
        download(serve(200, new byte[50000], 1000, 20), ApkDownloadTask.DOWNLOAD_PROGRESS, true);
        long end = System.currentTimeMillis() + 5000;
        // LibHDP.fos turning null is taken as the download having closed its output, capped at
        // five seconds; the extra 100 ms lets removal of the files finish.
        while (LibHDP.fos != null && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        assertFalse(apk().exists());
        // A stopped download must leave neither the APK nor a .part file.
        assertFalse(new File(apk().getPath() + ".part").exists());
        assertFalse(reports.contains(ApkDownloadTask.DOWNLOAD_DONE));
        // Stopped here because serve below overwrites the server field, and tearDown only stops
        // the last one.
        server.stop(0);

        // Delivers messages still queued from the stopped run before the list is cleared, so they
        // don't count against the 404 run.
        ShadowLooper.idleMainLooper();
        reports.clear();
        download(serve(404, null, 1, 0), ApkDownloadTask.DOWNLOAD_FAILED, false);
        // The failure must be the only report, with no progress message before it.
        assertEquals(Arrays.asList(ApkDownloadTask.DOWNLOAD_FAILED), reports);
        assertEquals("nothing of the failed download came", 0, lastPercent);
        assertFalse(apk().exists());
    }

    @Test
    public void tokenAndValuesAreStoredEncrypted()
    {
        LibHDP.setToken(context, "token-123", null);
        // Read through reflection: the static wiToken holds something other than the plain token,
        // while getToken still returns the plain form.
        assertNotEquals("token-123", ReflectionHelpers.getStaticField(LibHDP.class, "wiToken"));
        assertEquals("token-123", LibHDP.getToken(context, null));
        String stored = LibHDP.encrypt(context, "p@ss");
        assertNotEquals("p@ss", stored);
        assertEquals("p@ss", LibHDP.decrypt(context, stored));
    }

    /** The old format: PBKDF2 key from password and salt, AES/CBC, IV in front, hex. */
    private static String oldFormat(String text, String password, byte[] salt) throws Exception
    {
        // PBKDF2 with 1000 iterations gives a 128-bit AES key. The IV is random on each call, so
        // the same text gives different hex each time, and the reader must take the IV from the
        // first 16 bytes.
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 1000, 128)).getEncoded();
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(iv);
        out.write(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        return PasswordUtil.bytesToHexString(out.toByteArray());
    }

    @Test
    public void decryptOldReadsItsThreeFormsAndNeedsTheKey() throws Exception
    {
        // Until the key string is saved in preferences, decryptOld returns null.
        assertNull(LibHDP.decryptOld(context, "#00", "tong"));
        // A random salt, hex-encoded, saved under ID_KIMI_STRING as the key the old formats use.
        String key = PasswordUtil.bytesToHexString(PasswordUtil.getSalt());
        context.getSharedPreferences("MainActivityShared", Context.MODE_PRIVATE).edit().putString("ID_KIMI_STRING", key).commit();

        // The three forms differ as follows. "#" uses the key string's UTF-8 bytes as the PBKDF2
        // salt. "$" uses PasswordUtil.encryptAes with the key. No prefix uses the hex-decoded key
        // bytes as the salt. "tong" is the password in both PBKDF2 forms.
        assertEquals("first", LibHDP.decryptOld(context, "#" + oldFormat("first", "tong", key.getBytes(StandardCharsets.UTF_8)), "tong"));
        assertEquals("second", LibHDP.decryptOld(context, "$" + PasswordUtil.encryptAes("second", key), "tong"));
        assertEquals("third", LibHDP.decryptOld(context, oldFormat("third", "tong", PasswordUtil.hexStringToBytes(key)), "tong"));
    }

    @Test
    public void setAllAppListKeepsAppsButType1AndTheSession()
    {
        // The second AppModel argument is the type. "Desktop" has type 1 and is dropped, leaving
        // two apps with "Excel" second.
        ArrayList<AppModel> apps = new ArrayList<AppModel>(Arrays.asList(new AppModel("Word", 0, null, 0),
                new AppModel("Desktop", 1, null, 0), new AppModel("Excel", 2, null, 1)));
        // With true then false, the session reads as app type and not shared; user, domain, token
        // and address are kept as well.
        LibHDP.setAllAppList(context, apps, true, false, "alice", "corp", "tok", "wi.example");
        assertEquals(2, LibHDP.getAllAppList().size());
        assertEquals("Excel", LibHDP.getAllAppList().get(1).getName());
        assertTrue(LibHDP.isSessionTypeApp());
        assertFalse(LibHDP.isSessionTypeShareD());
        assertEquals("alice", LibHDP.getUser());
        assertEquals("corp", LibHDP.getDomain());
        assertEquals("wi.example", LibHDP.getWiAddress());
        assertEquals("tok", LibHDP.getToken(context, null));
    }

    /**
     * Builds a one-color PNG of the given size and returns it Base64-encoded, the input form
     * StringToBitMap takes.
     */
    private static String pngOf(int width, int height, int color)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    @Test
    public void stringAndMaskDecodeToBitmaps()
    {
        Bitmap decoded = LibHDP.StringToBitMap(pngOf(6, 4, Color.RED));
        assertEquals(6, decoded.getWidth());
        assertEquals(Color.RED, decoded.getPixel(2, 2));
        // Text that does not decode to an image yields null instead of throwing.
        assertNull(LibHDP.StringToBitMap("not a picture"));
        // MaskToBitMap takes raw PNG bytes, so the Base64 text is decoded first.
        Bitmap mask = LibHDP.MaskToBitMap(Base64.decode(pngOf(3, 5, Color.BLUE), Base64.DEFAULT), null);
        assertEquals(5, mask.getHeight());
    }

    @Test
    public void scaleBitMapScalesAndKeepsOnZeroRate()
    {
        Bitmap bitmap = LibHDP.StringToBitMap(pngOf(10, 8, Color.GREEN));
        // Width and height scale independently: 10 × 2 = 20 and 8 × 0.5 = 4.
        Bitmap scaled = LibHDP.ScaleBitMap(bitmap, 2f, 0.5f);
        assertEquals(20, scaled.getWidth());
        assertEquals(4, scaled.getHeight());
        // A zero rate returns the very same Bitmap object instead of a scaled copy.
        assertTrue(bitmap == LibHDP.ScaleBitMap(bitmap, 0f, 1f));
    }

    @Test
    public void createBitmapLightensOverlay()
    {
        Bitmap background = LibHDP.StringToBitMap(pngOf(4, 4, Color.rgb(200, 10, 10)));
        Bitmap foreground = LibHDP.StringToBitMap(pngOf(4, 4, Color.rgb(10, 200, 10)));
        // Each channel takes the larger of the two inputs: red max(200, 10) = 200, green max(10,
        // 200) = 200, blue 10.
        assertEquals(Color.rgb(200, 200, 10), LibHDP.createBitmap(background, foreground).getPixel(1, 1));
    }

    @Test
    public void clientTypeIsSetOnceAndMarksTheVersion()
    {
        // tearDown has reset the type, so the default client and the plain "1.9.9" hold here.
        assertTrue(LibHDP.isDefaultClient());
        assertEquals("1.9.9", LibHDP.getAppVersionName(context));
        LibHDP.setClientType(LibHDP.CLIENT_TYPE_TELECOM);
        // The second call is ignored because a type is already set, so the client stays telecom.
        LibHDP.setClientType(LibHDP.CLIENT_TYPE_UNICOM);
        assertTrue(LibHDP.isTelecomClient());
        assertFalse(LibHDP.isUnicomClient());
        // The telecom type appends ".1" to the version name.
        assertEquals("1.9.9.1", LibHDP.getAppVersionName(context));

        // Reset through reflection, because setClientType does not replace a type once set.
        ReflectionHelpers.setStaticField(LibHDP.class, "clientType", LibHDP.CLIENT_TYPE_DEFAULT);
        // The raw value 9 selects the type the next check reports, whose version suffix is ".3".
        LibHDP.setClientType(9);
        assertTrue(LibHDP.isChinaLifeClient());
        assertEquals("1.9.9.3", LibHDP.getAppVersionName(context));
    }
}
