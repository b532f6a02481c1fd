package kd.bos.servicehelper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the kd.bos platform's queries, over the data that the host hands it: each key an
 * entity, its value the entity's rows.
 */
public class QueryServiceHelper {
    private static JSONObject data = new JSONObject();

    public static void setData(JSONObject data) {
        QueryServiceHelper.data = data;
    }

    /** The first row of the entity that meets every filter, with the selected fields, or null. */
    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        JSONArray rows = data.getJSONArray(entity);
        for (int i = 0; rows != null && i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            boolean meets = true;
            for (QFilter filter : filters) {
                meets &= filter.test(row);
            }
            if (meets) {
                JSONObject selected = new JSONObject();
                for (String field : selectFields.split(",")) {
                    selected.put(field, row.get(field));
                }
                return new DynamicObject(selected);
            }
        }
        return null;
    }
}
