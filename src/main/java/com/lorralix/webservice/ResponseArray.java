/*
 * Wraps a JSONArray so its elements are read as ResponseObjects; an element that is not a JSON
 * object becomes a ResponseException whose message names its index, such as "item 2".
 */
package com.lorralix.webservice;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array of objects in a service response.
 */
final class ResponseArray {
    private final JSONArray json;

    ResponseArray(JSONArray json) {
        this.json = json;
    }

    int length() {
        return json.length();
    }

    ResponseObject getObject(int index) {
        try {
            return new ResponseObject(json.getJSONObject(index));
        } catch (JSONException e) {
            throw new ResponseException("item " + index, e);
        }
    }
}
