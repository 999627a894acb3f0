/*
 * Drains an input stream into memory and returns it as one UTF-8 string, closing the stream once
 * read reports the end.
 */
package com.lorralix.webservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole response body as UTF-8 text.
 */
final class ResponseStreamReader {
    private final InputStream inputStream;

    ResponseStreamReader(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    String readAll() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        inputStream.close();
        // Decoding only after all bytes are collected keeps a multi-byte character split across
        // two 4096-byte chunks intact.
        return body.toString("UTF-8");
    }
}
