/*
 * Shares its state with LibHDP through static fields: progress, iTotalSize, in, fos and downFlag,
 * which another thread clears to stop the download. A progress message goes out only when the
 * whole percentage changes; when the content length is unknown (not positive) the percentage stays
 * 0 and no progress is sent. Any IOException, including a status other than 200 or a failed
 * rename, is logged, the streams are closed, the part file is deleted and failure is reported with
 * the last percentage.
 */
package com.huawei.ahdp.service;

import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update into savePath through LibHDP's streams, reporting on LibHDP.mHandler:
 * DOWNLOAD_PROGRESS with the percentage in arg1, then DOWNLOAD_DONE or DOWNLOAD_FAILED. The data
 * goes to a part file that becomes savePath only when complete; LibHDP.downFlag set false stops
 * the download and removes the part file.
 */
public final class ApkDownloadTask implements Runnable
{
    public static final int DOWNLOAD_PROGRESS = 1;
    public static final int DOWNLOAD_DONE = 2;
    public static final int DOWNLOAD_FAILED = 3;

    private final String rootFolder;
    private final String savePath;
    private final String url;

    public ApkDownloadTask(String rootFolder, String savePath, String url)
    {
        this.rootFolder = rootFolder;
        this.savePath = savePath;
        this.url = url;
    }

    @Override
    public void run()
    {
        File part = new File(savePath + ".part");
        // Reset so that the first percentage change is measured from 0.
        LibHDP.progress = 0;
        try
        {
            // The result of mkdirs is not checked; a folder that already exists is fine.
            new File(rootFolder).mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The status is checked before any stream or file is opened, so a refused request
            // leaves no part file behind.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            LibHDP.iTotalSize = connection.getContentLength();
            LibHDP.in = connection.getInputStream();
            LibHDP.fos = new FileOutputStream(part);
            byte[] buffer = new byte[4096];
            long received = 0;
            int count;
            // downFlag is checked before each read, so a stop takes effect after at most one more
            // buffer.
            while (LibHDP.downFlag && (count = LibHDP.in.read(buffer)) != -1)
            {
                LibHDP.fos.write(buffer, 0, count);
                received += count;
                // Computed in long arithmetic; for example, 409600 of 1024000 bytes gives 40.
                int percent = LibHDP.iTotalSize > 0 ? (int) (received * 100 / LibHDP.iTotalSize) : 0;
                if (percent != LibHDP.progress)
                {
                    LibHDP.progress = percent;
                    report(DOWNLOAD_PROGRESS, percent);
                }
            }
            // The streams are closed before the part file is deleted or renamed.
            closeStreams();
            if (!LibHDP.downFlag)
            {
                part.delete();
                return;
            }
            // The part file becomes savePath only after the whole stream has been read with
            // downFlag still set.
            if (!part.renameTo(new File(savePath)))
            {
                throw new IOException("cannot move " + part + " to " + savePath);
            }
            report(DOWNLOAD_DONE, 100);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            closeStreams();
            part.delete();
            report(DOWNLOAD_FAILED, LibHDP.progress);
        }
    }

    private static void closeStreams()
    {
        try
        {
            // The null checks cover a failure that happened before either stream was opened.
            if (LibHDP.in != null)
            {
                LibHDP.in.close();
            }
            if (LibHDP.fos != null)
            {
                LibHDP.fos.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // The shared fields are cleared even when close threw, so no later call sees a stale
        // stream.
        LibHDP.in = null;
        LibHDP.fos = null;
    }

    private static void report(int what, int percent)
    {
        // The percentage travels in arg1 with arg2 set to 0; LibHDP.mHandler receives the message.
        Message msg = Message.obtain(LibHDP.mHandler, what, percent, 0);
        msg.sendToTarget();
    }
}
