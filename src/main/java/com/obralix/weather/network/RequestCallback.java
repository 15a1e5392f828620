package com.obralix.weather.network;

/**
 * Results of a GsonRequest, all on the main thread. onError carries the HTTP status the server
 * answered with; onFailure means no usable answer (not reached, or a body that does not parse).
 */
public interface RequestCallback {
    void onSuccess(TaskType task, String response);

    void onError(TaskType task, int statusCode, String message);

    void onFailure(TaskType task, int errorCode, String message);

    void onProgress(TaskType task, long transfered, int progress);
}
