/*
 * Builds one Volley request whose body is a single multipart/form-data message. Each getParams()
 * entry becomes a text part and each getByteData() entry becomes a file part, with every part
 * separated by a boundary made once per request. Subclasses supply fields and files by overriding
 * those two methods. getBodyContentType announces the same boundary that getBody writes. The reply
 * is not parsed: it is wrapped with its cache headers and passed to the listener unchanged.
 */
package com.renvevia.os16.activities;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends getParams() as form fields and getByteData() as files in one multipart/form-data body,
 * and hands the raw NetworkResponse to the listener.
 */
public class MultipartUploadRequest extends Request<NetworkResponse> {
    /**
     * Built from the clock at construction, e.g. "upload-" followed by the millisecond count, and
     * fixed for the request's life so the header and the body agree.
     */
    private final String boundary = "upload-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public MultipartUploadRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The files to send, by form field name.
     */
    protected Map<String, FilePart> getByteData() throws AuthFailureError {
        // Defaults to no files; getBody skips the file section on null.
        return null;
    }

    @Override
    public String getBodyContentType() {
        // Must carry the same boundary that getBody writes, or the receiver cannot split the
        // parts.
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Volley's getParams returns null unless overridden; null skips the field section.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> field : params.entrySet()) {
                    // For field user = 7 this writes the boundary line, then Content-Disposition
                    // naming "user", a blank line, then 7 and CRLF.
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n" + field.getValue() + "\r\n");
                }
            }
            Map<String, FilePart> files = getByteData();
            if (files != null) {
                for (Map.Entry<String, FilePart> file : files.entrySet()) {
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + file.getValue().fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    // The file bytes go out as they are, not text-encoded, between the part header
                    // and the closing CRLF.
                    body.write(file.getValue().data);
                    write(body, "\r\n");
                }
            }
            // The boundary followed by two dashes ends the message, and it is written even when no
            // parts were added.
            write(body, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // Rethrown unchecked because getBody may only declare AuthFailureError.
            throw new IllegalStateException(e);
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        // All headers, names and values are encoded as UTF-8.
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file part: the name sent in filename= and the bytes sent under it.
     */
    public static class FilePart {
        final String fileName;
        final byte[] data;

        public FilePart(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }
}
