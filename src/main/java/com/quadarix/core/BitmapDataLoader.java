/*
 * Loads an image for a URL, serving it from a disk copy under cacheDir/images when one exists and
 * otherwise downloading it over HTTP. load chooses the path. When online, it delivers cached data
 * only if both a disk file and in-memory data exist; otherwise it calls loadFromNetwork. When
 * offline, it delivers from the file or reports defaultErrorCode. Network replies come back
 * through handleResponse, which decodes the image, writes a PNG copy to getFilePath, stores it
 * with putCache and notifies the listener. cacheFileName is shared state: getFilePath derives it
 * lazily from url, and load may replace it with a query-stripped name before checking the disk
 * again.
 */
package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quadarix.core.errors.MIError;

import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BitmapDataLoader extends DataLoader {
    /**
     * Root folder of the image cache, filled from dynamicKey; every path built here appends
     * "images" to it.
     */
    private String cacheDir;
    /**
     * Name of the file inside cacheDir/images; null until getFilePath or load sets it, so
     * loadFromFile relies on hasFile or getFilePath having run first.
     */
    private String cacheFileName;

    BitmapDataLoader(WeakReference mpService, String imageUrl, String dynamicKey) {
        // The other two superclass arguments are passed as null, and url is set directly from
        // imageUrl instead.
        super(mpService, null, null);
        url = imageUrl;
        cacheDir = dynamicKey;

    }

    /**
     * true if the object has a disk copy of the data.
     * false otherwise.
     */
    @Override
    protected boolean hasFile() {
        // The first call to getFilePath also sets cacheFileName as a side effect.
        String filePath = getFilePath();
        // The path is checked twice, first with a null second argument and then with
        // cacheDir/images; the file counts as present if either check finds it.
        boolean ret = FileCache2.fileExists(filePath, null);
        if (!ret) {
            //Check resources if file can be found.
            ret = FileCache2.fileExists(filePath, cacheDir + File.separator + "images");
        }
        return ret;
    }

    /**
     * Loads the cached bitmap from disk.
     *
     * @return the decoded bitmap, or null if it could not be loaded
     */
    @Override
    protected Object loadFromFile()  {
        Bitmap bitmap = null;
        String bitmapCacheDir = cacheDir + File.separator + "images";
        String filePath = bitmapCacheDir + File.separator + cacheFileName;
        InputStream in = openFile(filePath);

        if (in != null) {
            // If parseStream throws an IO or Gson exception, the method returns null at once and
            // skips the cleanup below.
            try {
                bitmap = (Bitmap) parseStream(in);
            } catch (IOException | com.google.gson.JsonIOException | JsonSyntaxException e) {
                return bitmap;
            }
            try {
                in.close();
                // A file that opened but decoded to null is deleted, so hasFile reports false next
                // time and the image is downloaded again.
                if (bitmap == null) {
                    FileCache2.deleteResolvedFile(getFilePath(), null);
                }
            } catch (IOException | com.google.gson.JsonIOException | JsonSyntaxException e) {
                // failures while closing or cleaning up are ignored
            }
        }
        return bitmap;
    }

    /**
     * Decodes a bitmap from the given stream.
     *
     * @return the decoded bitmap, or null if it could not be decoded
     */

    @Override
    protected Object parse(InputStream httpStream) {
        Matcher matcher = MPConstants.IMAGE_ENDPOINT.matcher(url);
        matcher.matches();
        // The result of BitmapFactory.decodeStream is returned as is, so an undecodable stream
        // yields null.
        return BitmapFactory.decodeStream(httpStream);
    }

    @Override
    protected Object parseString(String result) {
        // Images have no text form, so string parsing always yields null.
        return null;
    }

    @Override
    protected void setLanguage(String resourceName) {
        // no-op
    }

    @Override
    protected String getFilePath() {
        // Only the first call derives the name from url via FileCache.toFileName; later calls keep
        // whatever load may have stored. For example, cacheDir "k" gives "k/images/<name>".
        if (cacheFileName == null) {
            cacheFileName = FileCache.toFileName(url);
        }
        return cacheDir + File.separator + "images" + File.separator + cacheFileName;
    }


    /**
     * Downloads the image from the url and handles the response.
     */
    @Override
    protected void loadFromNetwork(String url, boolean hasCached, boolean hasFile) {

        // When readFileText returns a value, it is sent as If-Modified-Since, so the server can
        // answer 304 and handleResponse then delivers the cached copy.
        HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder(url);
        if (readFileText() != null) {
            builder.setIfModifiedSince(readFileText());
        }

        // The cache file name comes from the url field, not from the url parameter.
        builder.setCacheFile(FileCache.toFileName(this.url), cacheDir + File.separator + "images");

        // The callback captures hasCached and hasFile from this call, and any retries pass the
        // same flags on.
        HttpClient2.execute(builder.build(), (StreamResultCallback) (request, response, statusCode, requestError) -> {
            handleResponse(hasCached, hasFile, url, request, response, statusCode, requestError);
        });
    }

    @Override
    protected void load(final String url, ParseCallback listener) {
        // A cancelled loader returns without storing the listener or delivering anything.
        if (isCancelled()) {
            return;
        }

        this.listener = listener;

        /*See if we have valid file resources */
        boolean hasFile = hasFile();
        // hasCached refers to in-memory data from getData, which is separate from the disk copy
        // that hasFile checks.
        boolean hasCached = getData() != null;
        boolean connected = ConnectivityChecker.isOnline(null);

        // look for a local copy for the url in our file cache, load immediately if possible
        if (!hasFile) {
         /* See if the url has any query parameters and remove them to use a default url */
            Pattern pattern = Pattern.compile("(.*\\?.*=.*)");
            // The pattern needs a '?' followed by an '='. For example, "img?w=100" matches, while
            // a URL with no query string never does.
            Matcher matcher = pattern.matcher(url);
            // The fallback applies only while offline. The file name loses everything from its
            // first '?', and hasFile is run again with that shortened name.
            if (matcher.find() && !ConnectivityChecker.isOnline(null)) {
                cacheFileName = FileCache.toFileName(this.url)
                        .replaceAll("(\\?.*)", "").trim();

                // if local cache data available, load now
                hasFile = hasFile();
            }
        }

        if (connected) {
            // When online, cached delivery needs both a disk copy and in-memory data; anything
            // less triggers a conditional request.
            if (hasFile && hasCached) {
                deliverCached(url, true, true);
            } else {
                loadFromNetwork(url, hasCached, hasFile);
            }
        } else { // offline

            // if local cache data available, no etag check, deliver cached data
            if (hasFile) {
                // When offline, the disk file alone is enough, and hasCached tells deliverCached
                // whether memory also holds data.
                deliverCached(url, hasCached, true);

            } else {
                MPDebugLog.LogE("v", "No offline data available and no connection");
                // With neither a connection nor a disk copy, the listener receives a null result
                // and defaultErrorCode.
                notifyListener(null, new MIError(defaultErrorCode));
            }
        }
    }

    private void handleResponse(boolean hasCached, boolean hasFile, String url, HttpRequest request, InputStream response, int statusCode, String requestError) {

        // Responses that arrive after cancellation are dropped without notifying the listener.
        if (isCancelled()) {
            return;
        }

        Bitmap bitmap = null;
        MIError error = null; // no error at first
        // deliverResult becomes false only when a retry has been started; the listener then waits
        // for the retry's response.
        boolean deliverResult = true;//Set to false for retry
        try {
            // Inside the Success class only status 200 is decoded; any other success code, such as
            // 204, becomes error 8000.
            ErrorClassifier.ResponseClass responseClass = ErrorClassifier.classify(StatusCodes.category(statusCode));
            switch (responseClass) {
                case Success:
                    switch (statusCode) {
                        case 200:

                            if (response != null) {
                                Matcher matcher = MPConstants.IMAGE_ENDPOINT.matcher(this.url);
                                matcher.matches();
                                bitmap = BitmapFactory.decodeStream(response);
                            }

                            // The decoded image is re-encoded as PNG at quality 100 and written to
                            // getFilePath, so the disk copy holds that re-encoding rather than the
                            // raw response bytes.
                            if (bitmap != null && !isCancelled()) {
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                byte[] bitmapData = bos.toByteArray();
                                bos.close();
                                FileCache2.writeBytes(this.getFilePath(), null, bitmapData);
                                putCache(bitmap);
                                // The listener receives what getData holds after putCache, not the
                                // local variable.
                                bitmap = (Bitmap) getData();
                            }
                            break;
                        default:
                            error = new MIError(8000, statusCode);
                            break;
                    }
                    break;
                case Redirection:
                    switch (statusCode) {
                        // A 304 delivers the cached data and returns early, skipping
                        // notifyListener and leaving retryCount unchanged.
                        case 304:
                            deliverCached(this.url, hasCached, hasFile);
                            return;
                        default:
                            error = new MIError(8000, statusCode);
                            break;
                    }
                    break;
                case ServerError:
                    // Each server error with retryCount below 5 sleeps 500 ms on the current
                    // thread and then re-requests, so counts 0 to 4 retry. At 5 the loader falls
                    // back to the disk file or reports 8001.
                    if (retryCount < 5) {
                        deliverResult = false;
                        MPDebugLog.LogW("v", "Received error: " + statusCode + "\t\t retrying...");
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        loadFromNetwork(url, hasCached, hasFile);
                        retryCount++;
                    } else {
                        if (hasFile) {
                            MPDebugLog.LogW("v", "Received error: " + statusCode + "\t\t fallback to cached data.");
                            // retryCount is reset so the next load starts with a full retry
                            // budget.
                            retryCount = 0;
                            deliverCached(this.url, hasCached, true);
                            return;
                        } else {
                            MPDebugLog.LogE("v", "Received error: " + statusCode + "\t\t And no cached data found!");
                            error = new MIError(8001, statusCode);
                        }
                    }
                    break;
                case ClientError:
                    // A 403 maps to error 100; every other client error maps to 8002.
                    if(statusCode == 403){
                        error = new MIError(100, statusCode);
                    }else{
                        error = new MIError(8002, statusCode);
                    }
                    break;
                default:
                    error = new MIError(8000, statusCode);
                    break;
            }
            if (deliverResult) {
                notifyListener(bitmap, error);
                // The counter is reset after every delivered result, whether success or error.
                retryCount = 0;
            }
        } catch (IOException e) {
            // An IOException here is only logged, and the listener is not notified.
            MPDebugLog.LogE("v", e.getMessage());
        }
    }

}
