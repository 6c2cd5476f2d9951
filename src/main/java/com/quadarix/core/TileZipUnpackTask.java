/*
 * Unpacks a data set's downloaded tile ZIP archives into its tiles folder on a pool thread, then
 * sets the task state to FINISHED or FAILED. start hands the work to unpackZips, which reads each
 * archive in turn and writes each entry as a file. For every archive, onZipUnpacked renames the
 * PNG tiles with a version prefix taken from the tiles URL, deletes the archive, records any error
 * and counts down a latch. The final state and the complete listener follow once the latch reaches
 * zero.
 */
package com.quadarix.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadarix.core.errors.MIError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the downloaded tile ZIP archives of a data set cache and prefixes the extracted tiles with their version
 */
class TileZipUnpackTask extends DataSetTask {

    private final MPDataSetCache dataSetCache;

    /**
     * Scans every resource group, so the first URL of the last tiles group that has URLs is used.
     */
    private void renameTiles(MPDataSetCache dataSetCache) {
        // Rename tiles with a version prefix
        // Find tiles URL from resource list
        String url = null;
        for (ResourceGroup2 resourceGroup : dataSetCache.getResourceManifest().getResources()) {
            if (resourceGroup.getType().equals(MPUrlResourceGroupType.TYPE_TILES)) {
                if (resourceGroup.getUrls().size() > 0) {
                    url = resourceGroup.getUrls().get(0);
                }
            }
        }

        // Find tiles version from tiles URL
        if (url != null) {
            int tileVersion = -1;
            // Matches the first slash-enclosed run of digits. group() includes the slashes, so
            // they are stripped before parsing. For example, ".../tiles/12/x" gives "/12/" and
            // then 12.
            Pattern p = Pattern.compile("/([0-9])+/");
            Matcher m = p.matcher(url);

            if (m.find()) {
                String tileVersionAsString = m.group();
                tileVersion = Integer.parseInt(tileVersionAsString.replace("/", ""));
            }

            // Rename tiles (files) by prepending the version
            if (tileVersion > 0) {
                File tilesDir = FileCache2.filesDirectory(
                        dataSetCache.getSolutionId() + File.separator + "tiles");
                String prefix = "v" + tileVersion + "_";
                if (tilesDir.isDirectory()) {
                    // Files that already carry the prefix are skipped. This lets renameTiles run
                    // after each archive without double-prefixing, so "3.png" becomes "v12_3.png"
                    // only once.
                    File[] filesToRename = tilesDir.listFiles(File -> isPngFile(File) && !File.getName().startsWith(prefix));
                    if (filesToRename != null) {
                        for (File file : filesToRename) {
                            String newFileName = prefix + file.getName();
                            file.renameTo(new File(file.getParent(), newFileName));
                        }
                    }
                }
            }
        }
    }


    private void unpackZips(@Nullable OnStartListener onStartListener,
                            @Nullable OnCompleteListener onCompleteListener) {
        setState(TaskState.EXECUTING);

        if (onStartListener != null) {
            onStartListener.onStart();
        }

        FileCache fileCache = dataSetCache.getFileCache();
        String tilesPath = fileCache.getRootFolder() + File.separator + "tiles";

        ArrayList<String> zipFilenames = dataSetCache.getTileArchives();

        // No zip files have been downloaded
        if (zipFilenames.isEmpty()) {
            setState(TaskState.FAILED);
        } else {
            int zipFilesCount = zipFilenames.size();
            // One latch count per archive. Each archive reaches onZipUnpacked through either the
            // success call or the catch.
            CountDownLatch unpackCounter = new CountDownLatch(zipFilesCount);
            List<MIError> errors = new ArrayList<>();

            for (String zipFilename : zipFilenames) {

                OnResultReadyListener zipUnpacked = error -> onZipUnpacked(zipFilename, errors, unpackCounter, error);

                InputStream in = FileCache2.openInputStream(zipFilename, null);

                // A null stream is only logged here. Unpacking still goes into the try below,
                // where any resulting exception takes the catch path.
                if (in == null) {
                    MPDebugLog.LogW("k0", "FileUtils.unpackZip() Zip input is null: " + zipFilename);
                }

                // Unpack zip stream
                try (ZipInputStream zipInput = new ZipInputStream(in)) {
                    ZipEntry zipEntry;

                    while ((zipEntry = zipInput.getNextEntry()) != null) {
                        // Directories and entries that report size 0 are skipped. Entries whose
                        // size is unknown report -1 and are still read.
                        if (zipEntry.getSize() != 0 && !zipEntry.isDirectory()) {
                            ByteArrayOutputStream entryData = new ByteArrayOutputStream();
                            byte[] chunk = new byte[8192];

                            int readCount;
                            // Each entry is read fully into memory in 8 KB chunks before it is
                            // written.
                            while ((readCount = zipInput.read(chunk, 0, chunk.length)) != -1) {
                                entryData.write(chunk, 0, readCount);
                            }
                            byte[] buf = entryData.toByteArray();
                            // Reject entries whose path resolves outside the tiles directory
                            String zipEntryName = zipEntry.getName();
                            File tilesDir = FileCache2.filesDirectory(tilesPath);
                            String canonicalPath = new File(tilesDir, zipEntryName).getCanonicalPath();
                            // The trailing separator is required so that a sibling such as
                            // "tiles2" does not pass the check. An entry like "../x.png" throws
                            // here, ends that archive early and is recorded as error 2001.
                            if (!canonicalPath.startsWith(tilesDir.getCanonicalPath() + File.separator)) {
                                throw new IllegalStateException("Error when validating zipped file: File outside directory");
                            }
                            File outFile = FileCache2.writeBytes(zipEntryName, tilesPath, buf);
                            // Set the saved file's lastModified from the zipped file entry's time
                            if (outFile != null) {
                                // Keeps each tile's timestamp from the archive entry instead of
                                // the unpack time.
                                outFile.setLastModified(zipEntry.getTime());
                            }
                        }
                    }

                    MPDebugLog.LogI("k0", "Finished unpacking zip file: " + zipFilename);
                    zipUnpacked.onResultReady(null);
                } catch (Exception e) {
                    MPDebugLog.LogE("k0", "Exception while unpacking zip: " + e.getMessage());
                    zipUnpacked.onResultReady(new MIError(2001));
                }
            }

            try {
                // If the thread is interrupted, the interruption is only printed, and the state is
                // set anyway.
                unpackCounter.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // FINISHED only when no archive reported an error.
            setState(errors.isEmpty() ? TaskState.FINISHED : TaskState.FAILED);

            if (onCompleteListener != null) {
                onCompleteListener.onComplete();
            }
        }
    }

    /**
     * Unpacks the tile ZIP files on a background thread, passing on the given listeners.
     */
    @Override
    void start(@Nullable OnStartListener onStartListener,
                         @Nullable OnCompleteListener onCompleteListener) {
        ThreadPools.execute(() -> unpackZips(onStartListener, onCompleteListener));
    }

    /**
     * Runs after each archive whether or not it succeeded. The archive is deleted even on error.
     */
    private void onZipUnpacked(String zipFilename, List<MIError> errors, CountDownLatch downloadCounter, MIError error) {
        renameTiles(dataSetCache);

        // Delete zip file after unpacking
        FileCache2.deleteFile(zipFilename);

        if (error != null) {
            errors.add(error);
        }

        downloadCounter.countDown();
    }

    /**
     * The suffix check is case-sensitive, so ".PNG" files are not renamed.
     */
    private static boolean isPngFile(File file) {
        return file.getName().endsWith(".png");
    }

    TileZipUnpackTask(@NonNull MPDataSetCache dataSetCache) {
        this.dataSetCache = dataSetCache;
    }
}
