package com.zalriza.dkp.al.android.common.tinydb;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Small store over the app's default SharedPreferences: strings, string lists and lists of plain
 * objects. Objects are kept as JSON of their own (non-static, non-transient) fields of simple types.
 */
public class TinyDB {

    private final SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public ArrayList<String> getListString(String key) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(preferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void putListString(String key, ArrayList<String> list) {
        JSONArray array = new JSONArray();
        for (String s : list) array.put(s);
        preferences.edit().putString(key, array.toString()).apply();
    }

    public ArrayList<Object> getListObject(String key, Class<?> itemClass) {
        ArrayList<Object> list = new ArrayList<Object>();
        try {
            JSONArray array = new JSONArray(preferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Object item = itemClass.newInstance();
                for (Field field : fields(itemClass)) {
                    if (!json.has(field.getName())) continue;
                    Object value = json.get(field.getName());
                    Class<?> type = field.getType();
                    if (type == int.class || type == Integer.class) value = json.getInt(field.getName());
                    else if (type == long.class || type == Long.class) value = json.getLong(field.getName());
                    else if (type == double.class || type == Double.class) value = json.getDouble(field.getName());
                    else if (type == float.class || type == Float.class) value = (float) json.getDouble(field.getName());
                    else if (type == boolean.class || type == Boolean.class) value = json.getBoolean(field.getName());
                    else if (type == String.class) value = json.getString(field.getName());
                    field.set(item, value);
                }
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public void putListObject(String key, ArrayList<?> list) {
        JSONArray array = new JSONArray();
        try {
            for (Object item : list) {
                JSONObject json = new JSONObject();
                for (Field field : fields(item.getClass())) {
                    Object value = field.get(item);
                    if (value != null) json.put(field.getName(), value);
                }
                array.put(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        preferences.edit().putString(key, array.toString()).apply();
    }

    private static ArrayList<Field> fields(Class<?> type) {
        ArrayList<Field> result = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) continue;
                Class<?> t = field.getType();
                if (!(t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class)) continue;
                field.setAccessible(true);
                result.add(field);
            }
        }
        return result;
    }
}
