/*
 * Each row of the entity is loaded with only the fields the plug-in asked for in
 * onPreparePropertys, with entry arrays kept and their rows filtered the same way.
 * beforeExecuteOperationTransaction is then called once with all the rows, and the cancel flag and
 * result are read back.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the kd.bos platform's part: runs one operation of an entity's rows through an
 * operation plug-in. Arguments: plug-in class, entity, operation key, data file.
 */
public class OperationHost {
    public static void main(String[] args) throws Exception {
        String data = new String(Files.readAllBytes(Paths.get(args[3])), StandardCharsets.UTF_8);
        System.out.println(run(args[0], args[1], args[2], JSON.parseObject(data)));
    }

    /** Runs the operation on the data and tells whether it was cancelled, and its result. */
    public static String run(String pluginClass, String entity, String operationKey, JSONObject data)
            throws ReflectiveOperationException {
        QueryServiceHelper.setData(data);
        AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) Class.forName(pluginClass)
                .getDeclaredConstructor().newInstance();
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        plugIn.onPreparePropertys(prepare);
        JSONArray rows = data.getJSONArray(entity);
        DynamicObject[] dataEntities = new DynamicObject[rows.size()];
        for (int i = 0; i < dataEntities.length; i++) {
            dataEntities[i] = new DynamicObject(load(rows.getJSONObject(i), prepare.getFieldKeys()));
        }
        BeforeOperationArgs args = new BeforeOperationArgs(operationKey, dataEntities);
        plugIn.beforeExecuteOperationTransaction(args);
        OperationResult result = plugIn.getOperationResult();
        return "cancelled: " + args.isCancel() + ", success: " + result.isSuccess()
                + System.lineSeparator() + result.getMessage();
    }

    /** The row with just the asked fields, and its entries' rows likewise. */
    private static JSONObject load(JSONObject row, List<String> fields) {
        JSONObject loaded = new JSONObject();
        for (Map.Entry<String, Object> field : row.entrySet()) {
            if (field.getValue() instanceof JSONArray) {
                JSONArray entry = new JSONArray();
                for (Object entryRow : (JSONArray) field.getValue()) {
                    entry.add(load((JSONObject) entryRow, fields));
                }
                loaded.put(field.getKey(), entry);
            } else if (fields.contains(field.getKey())) {
                loaded.put(field.getKey(), field.getValue());
            }
        }
        return loaded;
    }
}
