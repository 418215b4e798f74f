/*
 * Reads and writes files through the application context taken from LantetoApplication's
 * component. Text and bytes go to app-private storage, and bytes can also go to a download folder
 * on shared storage. Assets are read by opening an asset stream and passing it to
 * readFromLocalStorage, which reads the file by name only when no stream is given. Most failures
 * are logged or swallowed instead of thrown, so callers see null, an empty string or no effect.
 */
package de.lanteto.android.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import de.lanteto.android.app.LantetoApplication;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileHandler {

    private static final String LOG_TAG = FileHandler.class.getSimpleName();

    /**
     * Closes the stream, if any; a failure to close is only logged.
     */
    public static void closeQuietly(Closeable closeable) {
        // A null argument is accepted and ignored.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LogWrapper.d(LOG_TAG, "Cannot close stream: " + e);
        }
    }

    /**
     * MODE_PRIVATE replaces any existing file of that name. The text is encoded with the platform
     * default charset, and IO errors are swallowed.
     */
    public static void writeToLocalStorage(String fileName, String contentStr) {

        try {
            try (FileOutputStream fOut = LantetoApplication.getComponent().context().getApplicationContext().openFileOutput(fileName, Activity.MODE_PRIVATE)) {
                OutputStreamWriter osw = new OutputStreamWriter(fOut);

                osw.write(contentStr);

                // Flushing pushes the writer's encoded buffer into the file stream before the
                // resource block closes it.
                osw.flush();
                osw.close();
            }

        } catch (IOException e) {
            // TODO: add some logging for errors that occur here
        }
    }

    /**
     * Returns a file Uri for the written private file, or null when opening or writing fails.
     */
    public static Uri writeToLocalStorage(String fileName, byte[] data) {

        try {
            try (FileOutputStream fos = LantetoApplication.getComponent().context().getApplicationContext().openFileOutput(fileName, Activity.MODE_PRIVATE)) {

                fos.write(data);
                fos.close();
            }

            // getFileStreamPath resolves the same private-files path that openFileOutput wrote to.
            return Uri.fromFile(LantetoApplication.getComponent().context().getApplicationContext().getFileStreamPath(fileName));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void writeToDownloadFolder(byte[] data, String fileName) {

        // Candidate folders on the shared storage are tried in this order. If none exists, the
        // storage's root itself is used.
        File downloadFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/");

        // Folder names are tried in this order, and the first one that exists is used.
        if (!downloadFolder.exists()) {
            downloadFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/downloads/");
        }

        if (!downloadFolder.exists()) {
            downloadFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/");
        }

        if (!downloadFolder.exists()) {
            downloadFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Downloads/");
        }

        if (!downloadFolder.exists()) {
            downloadFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        }

        FileOutputStream fos = null;
        try {
            File file = new File(downloadFolder.getAbsolutePath() + "/" + fileName);
            // An existing file is left untouched: the stream stays null, and the data is not
            // written.
            if (!file.exists()) {
                file.createNewFile();
                fos = new FileOutputStream(file, false);
            }
        } catch (FileNotFoundException e) {
            LogWrapper.d("pdf", "FileNotFoundException: " + e);
        } catch (IOException e) {
            LogWrapper.d("pdf", "IOException: " + e);
        }
        if (fos != null) {
            try {
                fos.write(data);
                fos.close();
            } catch (IOException e) {
                LogWrapper.d("pdf", "IOException: " + e);
                // The write failed before close() ran, so the stream is closed here.
                closeQuietly(fos);
            }
        }
    }

    public static void deleteFile(String fileName) {
        LantetoApplication.getComponent().context().getApplicationContext().deleteFile(fileName);
    }

    /**
     * When inputStream is null, the private file named fileName is opened. Lines are joined
     * without their line breaks, so "a\nb" reads as "ab". On any failure the result is the empty
     * string.
     */
    public static String readFromLocalStorage(String fileName, InputStream inputStream) {

        String ret = "";

        try {
            if (inputStream == null) {
                inputStream = LantetoApplication.getComponent().context().getApplicationContext().openFileInput(fileName);
            }

            if (inputStream != null) {

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            LogWrapper.d(LOG_TAG, "File not found: " + e.toString());
        } catch (IOException e) {
            LogWrapper.d(LOG_TAG, "Cannot read file: " + e.toString());
            closeQuietly(inputStream);
        }

        return ret;
    }

    /**
     * A missing asset returns null, while a read error inside readFromLocalStorage returns "".
     */
    public static String readFromAssetsFolder(String inputFileName) {
        try {

            return readFromLocalStorage(inputFileName, LantetoApplication.getComponent().context().getApplicationContext().getAssets().open(inputFileName));

        } catch (FileNotFoundException e) {
            LogWrapper.d(LOG_TAG, "File not found: " + e.toString());
        } catch (IOException e) {
            LogWrapper.d(LOG_TAG, "Cannot read file: " + e.toString());
        }

        return null;
    }
}
