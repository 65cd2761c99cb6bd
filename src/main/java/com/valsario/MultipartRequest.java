/*
 * Builds a multipart/form-data body in memory: every text field from getParams, then every file
 * from getFileParams, each part opened by the same boundary, and finally the closing boundary. The
 * boundary fixed at construction appears both in the Content-Type header and between the parts, so
 * the two always agree. Subclasses supply the file map, and the reply goes to the listener
 * unparsed.
 */
package com.valsario;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request sent as multipart/form-data: the text fields of getParams() and the files of
 * getFileParams(). The reply is handed over as the raw NetworkResponse.
 */
public abstract class MultipartRequest extends Request<NetworkResponse> {
    /**
     * Fixed once per request from the clock at construction; getBodyContentType and getBody both
     * read it.
     */
    private final String boundary = "valsario-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public MultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /** The file parts, by form field name. */
    protected abstract Map<String, DataPart> getFileParams();

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            // Volley's default getParams returns null, and then no text parts are written; a null
            // field value is sent as an empty field.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A field name=x yields the boundary line, a Content-Disposition line, a blank
                    // line, then x and CRLF.
                    write(out, "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                            + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n");
                }
            }
            Map<String, DataPart> files = getFileParams();
            if (files != null) {
                for (Map.Entry<String, DataPart> entry : files.entrySet()) {
                    DataPart part = entry.getValue();
                    write(out, "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                            + part.fileName + "\"\r\n"
                            + "Content-Type: " + part.type() + "\r\n\r\n");
                    // The file bytes are written as they are, and the CRLF after them ends the
                    // part before the next boundary.
                    out.write(part.content);
                    write(out, "\r\n");
                }
            }
            // The two trailing dashes mark the end of the body after the last part.
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // On a write failure getBody returns null instead of a partial body.
            return null;
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response is passed through unchanged, with a cache entry derived from its headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /** A file to upload: its name and bytes; the type follows from the name. */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        private String type() {
            // A name such as photo.jpg gives image/jpeg; a name with no known extension gives null
            // and falls back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(fileName);
            return type == null ? "application/octet-stream" : type;
        }
    }
}
