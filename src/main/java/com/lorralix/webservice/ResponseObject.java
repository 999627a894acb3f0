/*
 * Parses a response body into a JSONObject and reads typed fields from it. Each JSONException
 * becomes the unchecked ResponseException, with the field name as its message, so callers deal
 * with one exception type. The stream constructor reads the whole body through
 * ResponseStreamReader before parsing. Nested objects and arrays are wrapped again, so a caller
 * walks a whole response tree with the same typed getters.
 */
package com.lorralix.webservice;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * A JSON object of a service response. A missing or mistyped field throws ResponseException.
 */
final class ResponseObject {
    private final JSONObject json;

    ResponseObject(ResponseStreamReader reader) throws IOException {
        this(parse(reader.readAll()));
    }

    ResponseObject(JSONObject json) {
        this.json = json;
    }

    private static JSONObject parse(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            throw new ResponseException("The response is not a JSON object", e);
        }
    }

    boolean has(String name) {
        return json.has(name);
    }

    int getInt(String name) {
        try {
            return json.getInt(name);
        } catch (JSONException e) {
            throw new ResponseException(name, e);
        }
    }

    /**
     * A JSON null reads as null.
     */
    String getString(String name) {
        try {
            // isNull is true both for a JSON null and for a missing key; only a present key
            // returns null here, while a missing one falls through to getString, which throws.
            return json.isNull(name) && json.has(name) ? null : json.getString(name);
        } catch (JSONException e) {
            throw new ResponseException(name, e);
        }
    }

    boolean getBoolean(String name) {
        try {
            return json.getBoolean(name);
        } catch (JSONException e) {
            throw new ResponseException(name, e);
        }
    }

    ResponseArray getArray(String name) {
        try {
            return new ResponseArray(json.getJSONArray(name));
        } catch (JSONException e) {
            throw new ResponseException(name, e);
        }
    }

    ResponseObject getObject(String name) {
        try {
            return new ResponseObject(json.getJSONObject(name));
        } catch (JSONException e) {
            throw new ResponseException(name, e);
        }
    }
}
