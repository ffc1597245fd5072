/*
 * zip checks the source and opens the output, then addFolder walks the tree depth first and writes
 * one entry per file.
 */
package com.huawei.ahdp.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a folder into a zip file, with entry names relative to the folder.
 */
public final class ZipUtils
{
    private ZipUtils()
    {
    }

    public static void zip(String srcDir, String destZip) throws Exception
    {
        File src = new File(srcDir);
        // The check comes before the output stream is opened, so a missing source leaves no zip
        // file behind.
        if (!src.isDirectory())
        {
            throw new FileNotFoundException(srcDir);
        }
        // try-with-resources closes the stream, which finishes the archive, also when copying a
        // file fails.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destZip)))
        {
            addFolder(out, src, "");
        }
    }

    private static void addFolder(ZipOutputStream out, File folder, String prefix) throws IOException
    {
        byte[] buffer = new byte[4096];
        for (File file : folder.listFiles())
        {
            if (file.isDirectory())
            {
                // Folders add no entry of their own, so an empty folder is not kept. A file at
                // logs/a.txt under srcDir is named "logs/a.txt".
                addFolder(out, file, prefix + file.getName() + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(prefix + file.getName()));
            try (InputStream in = new FileInputStream(file))
            {
                int count;
                while ((count = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, count);
                }
            }
            out.closeEntry();
        }
    }
}
