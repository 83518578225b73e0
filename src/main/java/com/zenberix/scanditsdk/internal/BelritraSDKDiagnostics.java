/*
 * Collects diagnostic entries in one shared JSON object keyed by caller-chosen ids, and renders it
 * as indented text on request. Every add method writes under its id and then calls the registered
 * listener, so an observer can refresh after each change. Scalar, matrix and exception entries
 * store a value with a millisecond timestamp, one-dimensional arrays store the id and a content
 * array instead, and events accumulate in a list.
 */
package com.zenberix.scanditsdk.internal;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BelritraSDKDiagnostics {
    public static interface OnNewEventListener {
        void newEventAdded();
    }

    /**
     * A later write to an id replaces its earlier entry, except in addEvent, which appends to an
     * existing list.
     */
    private JSONObject mRoot;
    /**
     * Holds one listener; setting another replaces it, and null turns notification off.
     */
    private OnNewEventListener mListener;

    // Singleton
    private static BelritraSDKDiagnostics sInstance;

    private BelritraSDKDiagnostics() {
        mRoot = new JSONObject();
        mListener = null;
    }

    /**
     * Every call after the first returns the same object, so all callers share one root and one
     * listener.
     */
    public static BelritraSDKDiagnostics getInstance() {
        if (sInstance == null) {
            sInstance = new BelritraSDKDiagnostics();
        }
        return sInstance;
    }

    public void setOnNewEventListener(final OnNewEventListener listener) {
        mListener = listener;
    }

    private void notifyListener() {
        if (mListener != null) {
            mListener.newEventAdded();
        }
    }

    public void addValue(String id, String value) {
        // Add the value
        JSONObject valueObject = new JSONObject();
        try {
            valueObject.put("value", value);
            valueObject.put("time", System.currentTimeMillis());
            mRoot.put(id, valueObject);
        } catch (JSONException e) {
            // Noop
        }
        // The listener runs even when the put failed, so an observer may be told of a change that
        // did not happen.
        notifyListener();
    }

    public void addValue(String id, int value) {
        // Add the value
        JSONObject valueObject = new JSONObject();
        try {
            valueObject.put("value", value);
            valueObject.put("time", System.currentTimeMillis());
            mRoot.put(id, valueObject);
        } catch (JSONException e) {
            // Noop
        }
        notifyListener();
    }

    public void addValue(String id, boolean value) {
        // Add the value
        JSONObject valueObject = new JSONObject();
        try {
            valueObject.put("value", value);
            valueObject.put("time", System.currentTimeMillis());
            mRoot.put(id, valueObject);
        } catch (JSONException e) {
            // Noop
        }
        notifyListener();
    }

    /**
     * Stores the id and a content array with no timestamp; for example id "a" with {1, 2} becomes
     * "a": {"id": "a", "content": [1, 2]}. A null array throws NullPointerException, which the
     * JSONException catch does not stop.
     */
    public void addValue(String id, int[] array) {
        // Add the value
        JSONObject valueObject = new JSONObject();
        try {
            valueObject.put("id", id);
            JSONArray arrayValue = new JSONArray();
            for (int entry : array) {
                arrayValue.put(entry);
            }
            valueObject.put("content", arrayValue);
            mRoot.put(id, valueObject);
        } catch (JSONException e) {
            // Noop
        }
        notifyListener();
    }

    public void addValue(String id, String[] array) {
        // Add the value
        JSONObject valueObject = new JSONObject();
        try {
            valueObject.put("id", id);
            JSONArray arrayValue = new JSONArray();
            for (String entry : array) {
                arrayValue.put(entry);
            }
            valueObject.put("content", arrayValue);
            mRoot.put(id, valueObject);
        } catch (JSONException e) {
            // Noop
        }
        notifyListener();
    }

    /**
     * Each inner array becomes one nested JSON array, so {{1, 2}, {3}} is stored as value [[1, 2],
     * [3]], with rows of differing lengths kept as given.
     */
    public void addValue(String id, int[][] matrix) {
        JSONObject valueObject = new JSONObject();
        try {
            JSONArray rows = new JSONArray();

            for (int[] row : matrix) {
                JSONArray arrayValue = new JSONArray();
                for (int entry : row) {
                    arrayValue.put(entry);
                }
                rows.put(arrayValue);
            }

            valueObject.put("value", rows);
            valueObject.put("time", System.currentTimeMillis());
            mRoot.put(id, valueObject);
        } catch (JSONException e) {
            // Noop
        }
        notifyListener();
    }

    public void addEvent(String id, String event) {
        // Get the array or create it if it does not exist yet
        JSONArray list;
        // getJSONArray throws when the id is absent or holds a non-array entry, so in both cases a
        // fresh list is started and replaces the old entry.
        try {
            list = mRoot.getJSONArray(id);
        } catch (JSONException e) {
            list = new JSONArray();
        }

        // Add the value
        try {
            JSONObject obj = new JSONObject();
            obj.put("value", event);
            obj.put("time", System.currentTimeMillis());
            list.put(obj);
            // Needed for the first event of an id; for an existing list it stores the same object
            // again.
            mRoot.put(id, list);
        } catch (JSONException e) {
            // Noop
        }
        notifyListener();
    }

    public void addException(String id, Exception e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // The whole stack trace is captured as text so it can be stored as a JSON string.
        e.printStackTrace(printWriter);

        JSONObject obj = new JSONObject();
        try {
            obj.put("value", writer.toString());
            obj.put("time", System.currentTimeMillis());
            mRoot.put(id, obj);
        } catch (JSONException jsonException) {
            // Noop
        }

        notifyListener();
    }

    public String getPlaintext() {
        try {
            // Indents nested levels by two spaces; null is returned only if rendering throws.
            return mRoot.toString(2);
        } catch (JSONException e) {
            // The plaintext will be null
        }
        return null;
    }

    /**
     * Does not notify the listener, so an observer learns of the reset only on the next add.
     */
    public void clean() {
        // Create a new empty object
        mRoot = new JSONObject();
    }
}
