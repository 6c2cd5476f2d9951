package com.quadarix.core;

import com.quadarix.core.errors.MIError;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * MPApiKeyValidator class provides a way of checking the authorization validity of an API key or auth token.
 */
public class MPApiKeyValidator
{
    /**
     * Used with matches(), so the whole key must be one or more ASCII letters or digits. An empty
     * key fails.
     */
    public static final Pattern REGEXP_PATTERN_SOLUTION_ALIAS_VALIDITY = Pattern.compile("[0-9a-zA-Z]+");

    private static void notifyResult(OnResultReadyListener listener, MIError error)
    {
        listener.onResultReady(error);
    }

    private static void handleValidationResponse(boolean currentThreadIsMain, OnResultReadyListener listener, HttpRequest request, String responseBody, int httpStatusCode, String networkErrorDescription)
    {
        MIError error;

        // A 200 status yields a null error, meaning the key is valid. A 401 maps to code 100, the
        // same code reported for badly formatted keys.
        switch(httpStatusCode)
        {
            case 200:
                error = null;
                break;

            case 401:
                error = new MIError(100, "Invalid API key");
                break;

            default:
                // Category 4 is reported as a server error, any other as a network error
                switch(ErrorClassifier.categoryOf(StatusCodes.fromCode(httpStatusCode)))
                {
                    case 4:
                        error = new MIError(8001, "Server error");
                        break;

                    default:
                        error = new MIError(10, "Unknown network error");
                        break;
                }
                break;
        }

        postResult(currentThreadIsMain, error, listener);
    }

    private static void postResult(boolean currentThreadIsMain, MIError error, OnResultReadyListener listener)
    {
        // The result is delivered through Config posting, chosen by the thread the check was
        // started from.
        if(currentThreadIsMain)
        {
            ThreadPools.postMainLooper(() -> notifyResult(listener, error));
        }
        else
        {
            ThreadPools.postMain(() -> notifyResultAsync(listener, error));
        }
    }

    private static void notifyResultAsync(OnResultReadyListener listener, MIError error)
    {
        listener.onResultReady(error);
    }

    /**
     * Check if a given API key is valid
     *
     * @param key      An API Key
     * @param listener return callback asynchronously when key validity is ready.
     */
    public static void checkAPIKeyValidity(String key, final OnResultReadyListener listener)
    {
        // Recorded on the calling thread before enqueueing, so the later response handler posts
        // back the same way.
        final boolean currentThreadIsMain = ThreadPools.isMainThread();

        // A rejected key never reaches the network. Its error still goes through postResult, so it
        // arrives the same way as a server answer.
        if(!validateAPIKeyStringFormat(key))
        {
            postResult(currentThreadIsMain, new MIError(100, "Invalid API key formatting"), listener);
            return;
        }

        final MPUriTemplate validateUrl = new MPUriTemplate(MPSharedConfig.apiURL + "/{solutionId}/api/validateapikey");
        final HashMap<String, String> tokens = new HashMap<>(1);

        // The key becomes a path segment. For example, "abc123" gives apiURL +
        // "/abc123/api/validateapikey". The format check above limits it to letters and digits.
        tokens.put("solutionId", key);

        final String uri = validateUrl.generate(tokens);
        final HttpRequest request = new HttpRequest.RequestBuilder(uri)
                .build();

        HttpClient2.execute(request, (ResponseCallback) (responseRequest, responseBody, httpStatusCode, networkErrorDescription) -> handleValidationResponse(currentThreadIsMain, listener, responseRequest, responseBody, httpStatusCode, networkErrorDescription));
    }

    /**
     * Check if a given auth token is valid
     *
     * @param token    An auth token
     * @param listener return whether the token is valid asynchronously once a check has been completed.
     */
    public static void checkAuthToken(String token, final OnResultReadyListener listener)
    {
        // Tokens are checked exactly like API keys, with the same format rule and the same
        // endpoint.
        checkAPIKeyValidity(token, listener);
    }

    /*
     * Determines whether the given API key consists only of ASCII letters and digits.
     */
    public static boolean validateAPIKeyStringFormat(String key)
    {
        // A null key makes Pattern.matcher throw NullPointerException rather than return false.
        return REGEXP_PATTERN_SOLUTION_ALIAS_VALIDITY.matcher(key).matches();
    }

}
