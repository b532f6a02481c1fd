package kd.bos.dataentity.entity;

import java.util.Date;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the kd.bos platform: one row of an entity, its values held in a JSON object.
 */
public class DynamicObject {
    private final JSONObject values;

    public DynamicObject(JSONObject values) {
        this.values = values;
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.getBoolean(key));
    }

    public String getString(String key) {
        return values.getString(key);
    }

    public Date getDate(String key) {
        return values.getDate(key);
    }

    /** The referenced row, or null when the row has none. */
    public DynamicObject getDynamicObject(String key) {
        JSONObject reference = values.getJSONObject(key);
        return reference == null ? null : new DynamicObject(reference);
    }

    /** The rows of an entry, empty when the row has none. */
    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        JSONArray entry = values.getJSONArray(key);
        for (int i = 0; entry != null && i < entry.size(); i++) {
            rows.add(new DynamicObject(entry.getJSONObject(i)));
        }
        return rows;
    }
}
