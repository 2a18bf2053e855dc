package com.mivonia.professionalFrench.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mivonia.professionalFrench.ProfessionalApplication;

import org.apache.commons.io.IOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Files of the content pack: the scripts the topic pages read from MSDProfessionalFR/customscript
 * (appdetail.js: the image mode, darktheme.js: the theme; videodetail.js is VideoFragment's), and
 * the download and unzip of the pack.
 */
public class FileUtils {

    /** Told how far a download or an unzip is, in bytes. */
    public interface Progress {
        void onProgress(long done, long total);
    }

    /**
     * Writes customscript/appdetail.js from the stored "appDetailText" (a JS string literal such
     * as "Min", quotes included): var appDetail = "Min"; The pages show their images online for
     * "Min" and from the device otherwise.
     */
    public static void appDetailjsFileCreation(Context context) {
        String value = StorageUtil.getInstance(context).getString("appDetailText");
        writeScript("appdetail.js", "var appDetail = " + value + ";\n");
    }

    /** Writes customscript/darktheme.js: var isDarkTheme = true; for the pages' dark style. */
    public static void updateDarkThemeInJs(boolean isDarkTheme) {
        writeScript("darktheme.js", "var isDarkTheme = " + isDarkTheme + ";\n");
    }

    /** Only once the content is there: a new install gets the scripts with its pack. */
    private static void writeScript(String name, String text) {
        File root = new File(ProfessionalApplication.getFilesDirectory(), "MSDProfessionalFR");
        if (!root.exists()) {
            return;
        }
        File dir = new File(root, "customscript");
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, name))) {
            writer.write(text);
        } catch (IOException e) {
            Log.w("EXCEPTION", e);
        }
    }

    public static void openWifiSettings(Activity activity) {
        ProfessionalApplication.openWifiSettings(activity);
    }

    /**
     * Downloads url into file; returns the answer's Last-Modified time (0 if none).
     * @throws IOException on a failed request or an error answer
     */
    public static long download(String url, File file, Progress progress) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            long total = connection.getContentLength();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                byte[] buffer = new byte[16384];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (progress != null) {
                        progress.onProgress(done, total);
                    }
                }
            }
            return connection.getLastModified();
        } finally {
            connection.disconnect();
        }
    }

    /** Unzips zip into dir (entries stay inside dir); returns the number of files written. */
    public static int unzip(File zip, File dir, Progress progress) throws IOException {
        int count = 0;
        try (ZipFile zipFile = new ZipFile(zip)) {
            long total = 0;
            for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
                total += e.nextElement().getSize();
            }
            long done = 0;
            String root = dir.getCanonicalPath() + File.separator;
            for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                File target = new File(dir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry);
                     OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
                    IOUtils.copy(in, out);
                }
                count++;
                done += entry.getSize();
                if (progress != null) {
                    progress.onProgress(done, total);
                }
            }
        }
        return count;
    }
}
