/*
 * Runs a Volley request and, on the network thread, checks that the body deserializes into clazz.
 * It then hands the callback the raw text on success, or a status and message on failure.
 * parseNetworkResponse stores the text before Volley delivers it, and deliverResponse reads that
 * stored text.
 */
package com.obralix.weather.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

/**
 * A Volley request whose body must map to the given class with Gson. The callback gets the raw
 * body text; a body that does not map (or maps to null) is reported as a failure.
 */
public class GsonRequest<T> extends Request<T> {
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final RequestCallback callback;
    private final TaskType taskType;
    /**
     * Set on the network thread by parseNetworkResponse, read on the main thread on delivery.
     */
    private volatile String responseText;

    public GsonRequest(int method, String url, Class<T> clazz, RequestCallback callback,
                       TaskType taskType, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.callback = callback;
        this.taskType = taskType;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the body with the charset named in Content-Type, or with UTF-8 when the
            // header names none.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = gson.fromJson(text, clazz);
            // Gson returns null for an empty body, so that case becomes a ParseError instead of a
            // success.
            if (result == null) {
                return Response.error(new ParseError(new IllegalStateException("Empty response")));
            }
            responseText = text;
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (callback != null) {
            callback.onSuccess(taskType, responseText);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
        if (callback == null) {
            return;
        }
        // When a response is present, the server sent an error status: for example, 404 goes to
        // onError as 404. When there is no response, a ParseError becomes code 0 and any other
        // failure becomes -1.
        if (error.networkResponse != null) {
            callback.onError(taskType, error.networkResponse.statusCode, getMessage(error));
        } else {
            callback.onFailure(taskType, error instanceof ParseError ? 0 : -1, getMessage(error));
        }
    }

    /**
     * Tries the exception message first, then the HTTP status, then the error class name, so the
     * message is never null.
     */
    private static String getMessage(VolleyError error) {
        if (error.getMessage() != null) {
            return error.getMessage();
        }
        if (error.networkResponse != null) {
            return "HTTP " + error.networkResponse.statusCode;
        }
        return error.getClass().getSimpleName();
    }
}
