/*
 * Stores and loads files under a fixed subfolder of the app's files directory, with matching cache
 * folders under the cache directory. resolveFile is the shared path step: it builds
 * filesPath/folder/name and creates the folder first, and the stream, JSON and byte writers all go
 * through it or through fileExists. readObject and saveObject convert between files and objects
 * via MPJsonParser; failures come back as null rather than as thrown exceptions, apart from
 * exceptions readObject does not catch.
 */
package com.quadarix.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Type;

/**
 * Files live under ".quadarix" in the app's files directory, and cache folders live under the
 * same name in its cache directory. init must run before any other method, because both paths are
 * static and stay null until then.
 */
final class FileCache2 {

    private static String filesPath;
    private static String cachePath;

    static void init(@NonNull Context context) {
        // Only the first call sets the paths; later calls, even with another context, keep them.
        if (null == filesPath) {
            filesPath = context.getFilesDir().getAbsolutePath() + File.separator + ".quadarix";
            cachePath = context.getCacheDir().getAbsolutePath() + File.separator + ".quadarix";
        }
    }

    static File filesDirectory(@NonNull String directoryName) {
        File dir = new File(filesPath, directoryName);
        // With a null folder, fileExists checks filesPath/directoryName, which is the same path as
        // dir.
        if (!fileExists(directoryName, null)) {
            dir.mkdirs();
        }
        return dir;
    }

    static File cacheDirectory(@NonNull String directoryName) {
        File dir = new File(cachePath, directoryName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static void deleteRecursively(@NonNull File fileOrDirectory) {
        // listFiles returns null for a plain file or an unreadable directory, so a plain file
        // skips the loop and is deleted directly.
        File[] files = fileOrDirectory.listFiles();
        if (files != null) {
            for (File child : files) {
                // recursive call to empty out all files in directories
                deleteRecursively(child);
                // a directory is only deleted once it is empty, so remove the child explicitly
                child.delete();
            }
        }
        // if either: file or directory: delete it!
        fileOrDirectory.delete();
    }

    static void deleteFile(@NonNull String fileName) {
        // Only a file directly under filesPath is removed; a missing file is ignored.
        File file = new File(filesPath + File.separator + fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    static void deleteDirectory(@NonNull String directoryName) {
        deleteRecursively(new File(filesPath, directoryName));
    }

    public static final int DEFAULT_MODE = 0;

    static boolean fileExists(@NonNull String fileName, @Nullable String directoryName) {
        // A null folder means the file sits directly in filesPath.
        String filePathName = (null != directoryName) ? filesPath + File.separator + directoryName : filesPath;
        return new File(filePathName, fileName).exists();
    }

    static void deleteResolvedFile(@NonNull String fileName, @Nullable String directoryName) {
        if (fileExists(fileName, directoryName)) {
            File file = resolveFile(fileName, directoryName);
            file.delete();
        }
    }

    static File resolveFile(@NonNull String fileName, @Nullable String directoryName) {
        String filePathName = (null != directoryName) ? filesPath + File.separator + directoryName : filesPath;
        // Creating the folder here lets the writers below open the file without a missing parent
        // directory.
        if (null != directoryName) {
            FileCache2.filesDirectory(directoryName);
        }
        return new File(filePathName, fileName);
    }

    static InputStream openInputStream(@NonNull String fileName, @Nullable String directoryName) {
        // Returns null when the file is absent or cannot be opened; the caller owns the returned
        // stream and must close it.
        if (fileExists(fileName, directoryName)) {
            try {
                File file = resolveFile(fileName, directoryName);
                return new FileInputStream(file);
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
        else {
            return null;
        }
    }

    static String formatLastModified(@NonNull File file) {
        if (!file.exists()) {
            return "";
        }

        long lastModified = file.lastModified();
        // A lastModified of 0 yields an empty string, as does a formatting failure below.
        if (lastModified > 0) {
            try {
                return DateUtils.formatRfc(lastModified);
            }
            catch (ArrayIndexOutOfBoundsException e) {
                // formatting failed, so just return nothing
                MPDebugLog.LogW("k0", "getLastModified( " + file.getName() + " ) WARNING: " + lastModified);
                return "";
            }

        }
        return "";
    }

    @Nullable
    static <T> T readObject(@NonNull String fileName, @Nullable String directoryName, @NonNull Class<T> classOfT) {
        T jsonObject = null;
        // try-with-resources accepts a null resource, so a missing file only logs and returns
        // null.
        try (InputStream stream = openInputStream(fileName, directoryName)) {
            if (null != stream) {
                jsonObject = MPJsonParser.parse(stream, classOfT);
            }
            else {
                MPDebugLog.LogW("k0", "fileToObject() InputStream is null for file: " + fileName);
            }
        }
        // On parse errors the file is deleted.
        // On an IOException the file is kept.
        // Other exceptions are not caught here.
        catch (IOException | JsonSyntaxException | com.google.gson.JsonIOException e) {
            Throwable ex = e;
            // The file survives an IOException, while Gson errors remove it, so after a parse
            // failure the next readObject finds no file and returns null.
            if (ex instanceof IOException) {
                // We don't want to delete the file in this case, so nothing to do.
            }
            else {
                deleteResolvedFile(fileName, directoryName);
            }
            ex.printStackTrace();
        }
        return jsonObject;
    }

    static File copyStreamToFile(@NonNull File toFileName, @NonNull InputStream fromStream) {
        // Closing the BufferedInputStream also closes fromStream; data moves in 8 KiB chunks until
        // read returns -1.
        try (FileOutputStream fos = new FileOutputStream(toFileName);
             BufferedInputStream reader = new BufferedInputStream(fromStream, 8 * 1024)) {
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            return toFileName;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    static File writeBytes(@NonNull String fileName, @Nullable String folder, @NonNull byte[] data) {
        // resolveFile creates the folder, and the FileOutputStream then creates or truncates the
        // file, so earlier contents are replaced.
        File file = FileCache2.resolveFile(fileName, folder);
        try (OutputStream out = new FileOutputStream(file)) {
            if (file.exists() || file.length() == 0) {
                out.write(data);
                return file;
            }
        }
        catch (IOException e) {
            // write failures are reported by returning null
        }
        // null tells the caller the write failed.
        return null;
    }

    static File saveObject(@NonNull String fileName, @Nullable String folder, @NonNull Object obj) {
        // Existing contents are replaced, and the JSON is built for the object's runtime class.
        File file = FileCache2.resolveFile(fileName, folder);
        try (Writer writer = new FileWriter(file)) {
            writer.write(MPJsonParser.toJson(obj, (Type) obj.getClass()));

            return file;
        }
        catch (IOException e) {
            MPDebugLog.LogE("k0", "IO Exception: " + e.getMessage());
            return null;
        }
    }
}
