/*
 * Wraps one named private SharedPreferences file, reading and writing a value through the typed
 * getter or setter chosen from the runtime class of the value passed in. Each call fetches the
 * preferences by name again, so no state is kept beyond the context and the file name.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

//SharedPreferences SharedPrefs类
public final class SharedPrefs {
    public Context context;
    public String name;

    public SharedPrefs(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /**
     * 获取 SharedPreferences 保存的值
     *
     * @param key
     * @return
     */
    public final Object get(String key, Object value) {

        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // value must be non-null, since its class picks the getter and it also serves as the
        // default; get("count", 0) autoboxes to Integer and calls getInt. Any other type, such as
        // Double, returns null. If the stored value's type differs from the default's, the
        // SharedPreferences getter throws ClassCastException.
        String type = value.getClass().getSimpleName();

        if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) value);
        } else if ("String".equals(type)) {
            return sp.getString(key, (String) value);
        } else if ("Float".equals(type)) {
            return sp.getFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            return sp.getLong(key, (Long) value);
        }

        return null;
    }

    /**
     * 保存数据至 SharedPreferences
     *
     * @param key
     * @param value
     */
    public final boolean put(String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        String type = value.getClass().getSimpleName();
        SharedPreferences.Editor editor = sp.edit();


        // The same five types as get are supported; anything else, such as Double, is logged and
        // nothing is written.
        if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("String".equals(type)) {
            editor.putString(key, (String) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) value);
        } else {
            Log.e("SharedPreferences:" + "save", "SharedPreferences保存值失败[" + key + ":" + value + "]");
            return false;
        }

        // commit writes synchronously and returns whether the write reached storage, which becomes
        // the method's result.
        return editor.commit();
    }
}
