package utils;

/**
 * Receives a server's answer body on the main thread.
 */
public interface ResponseCallback {
    void onResponse(String response);
}
