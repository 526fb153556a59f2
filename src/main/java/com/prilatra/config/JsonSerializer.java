/*
 * Turns an object into a JSONObject by reflecting over its public fields: annotated lists and
 * nested objects recurse through serialize, a ValueMap map is spread into the parent, and repeated
 * list keys are merged by mergeArray. Fields that are null or lack both annotations produce
 * nothing.
 */
package com.prilatra.config;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSerializer {
    public static long counter = 0;

    /**
     * Any exception stops the loop and returns what was built so far; an object with no non-null
     * public fields yields null.
     */
    public static JSONObject serialize(Object object) {
        if (object == null) {
            return null;
        }

        Class<?> clazz = null;

        clazz = object.getClass();

        JSONObject json = null;

        // getFields covers public fields only, including inherited ones; static public fields
        // would be read too.
        Field[] fields = clazz.getFields();

        try {
            for (Field item : fields) {
                // Get the value for the field
                Object value = item.get(object);

                // Continue if the value is null
                if (value == null) {
                    continue;
                }

                // Create the JSONObject
                if (json == null) {
                    json = new JSONObject();
                }

                ValueMap meta = item.getAnnotation(ValueMap.class);
                // A ValueMap field is flattened into the enclosing object
                if (meta != null && value instanceof Map) {
                    Iterator<?> iterator = ((Map<?, ?>) value).entrySet().iterator();

                    while (iterator.hasNext()) {
                        // Keys are cast to String; a non-String key throws ClassCastException,
                        // which the outer catch turns into a partial result.
                        Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iterator.next();
                        Object entryValue = entry.getValue();
                        if (entryValue instanceof List<?>) {
                            json.put(entry.getKey(), new JSONArray((List<?>) entryValue));
                        } else {
                            json.put(entry.getKey(), entryValue);
                        }
                    }

                    continue;
                } else {
                    KeyName keyName = item.getAnnotation(KeyName.class);

                    if (keyName != null) {
                        String name = keyName.value();

                        // Int fields such as adType arrive boxed as Integer through Field.get and
                        // are written here.
                        if (value.getClass().isPrimitive() || value instanceof String || value instanceof Boolean || value instanceof Integer) {
                            json.put(name, value);
                        } else if (value instanceof List<?>) {
                            List<?> array = (List<?>) value;
                            JSONArray arr;
                            // The first element decides the path: an empty list or one starting
                            // with a String is copied as is, anything else has each element
                            // serialized.
                            if (
                                    array.isEmpty() || array.get(0) instanceof String
                                            || (array.get(0) != null && array.get(0).getClass().isPrimitive())
                            ) {
                                arr = new JSONArray(array);
                            } else {
                                arr = new JSONArray();
                                for (Object element : array) {
                                    arr.put(JsonSerializer.serialize(element));
                                }
                            }
                            mergeArray(json, name, arr);
                        } else {
                            // A nested object with no non-null fields serializes to null, and put
                            // with a null value removes the key instead of storing it.
                            value = JsonSerializer.serialize(value);
                            json.put(name, value);
                        }

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return json;
    }

    // Appends to an existing array under the same key instead of replacing it
    public static void mergeArray(JSONObject json, String key, JSONArray arr) throws JSONException {
        // Example: with native already [A], merging [B] leaves native [A, B]; if the key holds a
        // non-array value, arr is dropped.
        if (json.has(key) == false) {
            json.put(key, arr);
            return;
        }

        JSONArray existing = json.optJSONArray(key);
        if (existing == null) {
            return;
        }

        for (int i = 0; i < arr.length(); i++) {
            existing.put(arr.get(i));
        }
        json.put(key, existing);
    }
}
