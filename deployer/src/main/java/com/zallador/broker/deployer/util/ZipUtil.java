/*
 * Packs a folder into a zip whose entry names all start with the folder's own name, and unpacks
 * such a zip under a destination folder. zipFolder walks the tree depth first through addToZip.
 * Each directory gets an entry ending in "/" before its children, and each file's bytes are
 * streamed through copy. unzipFolder reads entries in archive order, creating folders as it goes,
 * and streams each file entry back out through the same copy.
 */
package com.zallador.broker.deployer.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder under its own name and unzips such an archive again, so that a zipped "Broker"
 * folder comes back as destFolder/Broker/files.txt, destFolder/Broker/1.adl, ...
 */
public class ZipUtil
{

    public static void zipFolder(String folder, String zipFile) throws IOException
    {
        File source = new File(folder);
        // The path is made absolute so that a bare name such as "out.zip" still has a parent (the
        // working directory), and any missing parent folders are created before the stream opens.
        File target = new File(zipFile).getAbsoluteFile();
        if (target.getParentFile() != null)
        {
            target.getParentFile().mkdirs();
        }
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(target));
        try
        {
            // The folder's own name is the root prefix, so zipping "build/Broker" gives the
            // entries "Broker/", "Broker/files.txt" and so on, with no "build" part.
            addToZip(zos, source, source.getName());
        }
        finally
        {
            zos.close();
        }
    }

    private static void addToZip(ZipOutputStream zos, File file, String entryName) throws IOException
    {
        if (file.isDirectory())
        {
            zos.putNextEntry(new ZipEntry(entryName + "/"));
            zos.closeEntry();
            // The entry order follows File.list, which gives no fixed order, so two zips of the
            // same folder may list their entries differently.
            String[] children = file.list();
            for (int i = 0; i < children.length; i++)
            {
                addToZip(zos, new File(file, children[i]), entryName + "/" + children[i]);
            }
        }
        else
        {
            zos.putNextEntry(new ZipEntry(entryName));
            InputStream in = new FileInputStream(file);
            try
            {
                // The file's input stream is closed before closeEntry, while the zip stream stays
                // open for the next entry.
                copy(in, zos);
            }
            finally
            {
                in.close();
            }
            zos.closeEntry();
        }
    }

    public static void unzipFolder(String zipFile, String destFolder) throws IOException
    {
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try
        {
            for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry())
            {
                // Each entry name is resolved under destFolder, so "Broker/1.adl" lands at
                // destFolder/Broker/1.adl.
                File file = new File(destFolder, entry.getName());
                if (entry.isDirectory())
                {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created here too, because an archive may hold a file entry
                // without a directory entry before it.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try
                {
                    // For a ZipInputStream, read returns -1 at the end of the current entry, not
                    // of the whole archive, so the loop goes on to the next entry.
                    copy(zis, out);
                }
                finally
                {
                    out.close();
                }
            }
        }
        finally
        {
            zis.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        // A read may fill only part of the 8 KB buffer, which is why only n bytes are written each
        // time.
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer))
        {
            out.write(buffer, 0, n);
        }
    }
}
