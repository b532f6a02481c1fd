/*
 * Sends accounting organizations to a remote SOAP web service when the "synchorg" operation runs,
 * and turns the errors it reports into the operation result. onPreparePropertys makes the platform
 * load the fields that beforeExecuteOperationTransaction reads. For each entity, that method maps
 * the entity to a JSON array and passes it to doPost. doPost reads a base URL from a configuration
 * record, logs in to get a session id, then reuses the same Call to invoke the sync operation. The
 * "billErrors" in each response are gathered, and any error cancels the operation. dohandle and
 * getCallFromLogin build the same payload and login call separately.
 */
package kq.sys.base.opplugin;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.encoding.XMLType;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.ksql.util.StringUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.message.SOAPHeaderElement;

public class OrgSyncOpPlugin extends AbstractOperationServicePlugIn {
    private final Log log = LogFactory.getLog(OrgSyncOpPlugin.class);

    /**
     * Lists both header fields and fields of the structure entry, so every property the sync reads
     * is loaded on the data entities before the operation events run.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys( e );
        e.getFieldKeys().add("createtime");
        e.getFieldKeys().add("fisaccounting");
        e.getFieldKeys().add("fullname");
        e.getFieldKeys().add("viewstartdate");
        e.getFieldKeys().add("name");
        e.getFieldKeys().add("number");
        e.getFieldKeys().add("longnumber");
        e.getFieldKeys().add("viewcreator");
        e.getFieldKeys().add("simplename");
        e.getFieldKeys().add("fcomment");
        e.getFieldKeys().add("level");
        e.getFieldKeys().add("viewenable");


    }

    /**
     * Acts only for operation key "synchorg"; other keys pass through untouched. It makes one
     * remote call per entity and decides on cancelling only after all entities are processed.
     */
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        String operationKey = e.getOperationKey();
        DynamicObject[] orgObjs = e.getDataEntities();
        // Collects error lines across all entities; a non-zero length at the end is what cancels
        // the operation.
        StringBuilder stringBuilder = new StringBuilder();
        if(StringUtil.equals("synchorg",operationKey)){
            // The formatters are local to this call, so SimpleDateFormat instances, which are not
            // thread-safe, are never shared.
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            for(DynamicObject orgObj:orgObjs){
                boolean fisaccounting = orgObj.getBoolean("fisaccounting");
                String number = orgObj.getString("number");
                JSONArray jsonArray = new JSONArray();
                // Only accounting organizations are sent, and number "900000" is excluded because
                // it is the CU given to every sent record. For example, an accounting org numbered
                // "900001" is sent with CU {"number":"900000"}, while org "900000" itself leaves
                // the array empty.
                if(fisaccounting&&(!StringUtil.equals("900000",number))){
                    JSONObject orgJson = new JSONObject();
                    Date createtime = orgObj.getDate("createtime");
                    String name = orgObj.getString("name");
                    String simplename = orgObj.getString("simplename");
                    String fcomment = orgObj.getString("fcomment");
                    DynamicObjectCollection structurecol = orgObj.getDynamicObjectCollection("structure");
                    // Reads only the first structure entry, so each entity needs at least one
                    // entry or this call fails.
                    DynamicObject entryObj = structurecol.get(0);
                    entryObj.getString("fullname");
                    Date viewstartdate = entryObj.getDate("viewstartdate");
                    String longnumber = entryObj.getString("longnumber");
                    DynamicObject viewcreator = entryObj.getDynamicObject("viewcreator");
                    // Stays an empty string when there is no view creator, so creator.number is
                    // sent as "" rather than left out.
                    String  createusernumber = "";
                    if(viewcreator!=null){
                        createusernumber = viewcreator.getString("number");
                    }
                    String level = entryObj.getString("level");
                    // createtime and viewstartdate must be non-null, because
                    // SimpleDateFormat.format throws on null. createTime keeps milliseconds, while
                    // effectDate keeps only the day.
                    String createTime = timeFormat.format(createtime);
                    JSONObject cuJson = new JSONObject();
                    cuJson.put("number","900000");
                    String effectDate = dateFormat.format(viewstartdate);
                    JSONObject creatorJson = new JSONObject();
                    creatorJson.put("number",createusernumber);
                    orgJson.put("createTime",createTime);
                    orgJson.put("level",level);
                    orgJson.put("CU",cuJson);
                    orgJson.put("effectDate",effectDate);
                    orgJson.put("name",name);
                    orgJson.put("number",number);
                    // displayName is the org name plus an underscore and a fixed suffix.
                    orgJson.put("displayName",name+"_"+"星瀚同步");
                    orgJson.put("longNumber",longnumber);
                    orgJson.put("creator",creatorJson);
                    orgJson.put("simpleName",simplename);
                    orgJson.put("description",fcomment);
                    jsonArray.add(orgJson);
                }
                // Called for every entity, including ones the filter skipped, in which case the
                // posted JSON is "[]".
                String response = doPost(jsonArray);
                com.alibaba.fastjson.JSONObject responseJson = com.alibaba.fastjson.JSONObject.parseObject(response);
                // The response is read as a JSON object whose "billErrors" array holds one element
                // per rejected org, each with "number" and "errorMsg".
                com.alibaba.fastjson.JSONArray billErrors = responseJson.getJSONArray("billErrors");
                if(billErrors.size()>0){
                    for(int i = 0;i<billErrors.size();i++){
                        com.alibaba.fastjson.JSONObject  billError = billErrors.getJSONObject(i);
                        String returnnumber = billError.getString("number");
                        Object errorMsg = billError.get("errorMsg");
                        // Each error becomes one line holding the returned org number and the
                        // error text, ended by the platform line separator.
                        stringBuilder.append("组织编码: ").append(returnnumber).append(" 传输错误,").append("传输错误原因为: ").append(errorMsg.toString()).append(System.lineSeparator());
                    }
                }
            }
            // An error from any entity cancels the whole operation and shows every collected line.
            // Otherwise a success message is shown.
            if(stringBuilder.length()>0){
                e.setCancel(true);
                operationResult.setSuccess(false);
                operationResult.setMessage(stringBuilder.toString());
                operationResult.setShowMessage(true);
            }
            else{
                operationResult.setSuccess(true);
                operationResult.setMessage("同步组织成功");
                operationResult.setShowMessage(true);
            }
        }

    }

    /**
     * Applies the same filter and mapping as the loop above, but gathers all entities into one
     * array and adds versionNumber to each element.
     */
    private JSONArray dohandle(DynamicObject[] orgObjs,String versionNumber){
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        JSONArray jsonArray = new JSONArray();
        for(DynamicObject orgObj:orgObjs){
            boolean fisaccounting = orgObj.getBoolean("fisaccounting");
            String number = orgObj.getString("number");
            if(fisaccounting&&(!StringUtil.equals("900000",number))){
                JSONObject orgJson = new JSONObject();
                Date createtime = orgObj.getDate("createtime");
                String name = orgObj.getString("name");
                String simplename = orgObj.getString("simplename");
                String fcomment = orgObj.getString("fcomment");
                DynamicObjectCollection structurecol = orgObj.getDynamicObjectCollection("structure");
                DynamicObject entryObj = structurecol.get(0);
                entryObj.getString("fullname");
                Date viewstartdate = entryObj.getDate("viewstartdate");
                String longnumber = entryObj.getString("longnumber");
                DynamicObject viewcreator = entryObj.getDynamicObject("viewcreator");
                String  createusernumber = "";
                if(viewcreator!=null){
                    createusernumber = viewcreator.getString("number");
                }
                String level = entryObj.getString("level");
                String createTime = timeFormat.format(createtime);
                JSONObject cuJson = new JSONObject();
                cuJson.put("number","900000");
                String effectDate = dateFormat.format(viewstartdate);
                JSONObject creatorJson = new JSONObject();
                creatorJson.put("number",createusernumber);
                orgJson.put("createTime",createTime);
                orgJson.put("level",level);
                orgJson.put("CU",cuJson);
                orgJson.put("effectDate",effectDate);
                orgJson.put("name",name);
                orgJson.put("number",number);
                orgJson.put("displayName",name+"_"+"星瀚同步");
                orgJson.put("longNumber",longnumber);
                orgJson.put("creator",creatorJson);
                orgJson.put("simpleName",simplename);
                orgJson.put("description",fcomment);
                orgJson.put("versionNumber",versionNumber);
                jsonArray.add(orgJson);
            }
        }
        return jsonArray;
    }

    /**
     * Performs the login and the sync call on one Axis Call object and returns the service's raw
     * string reply. Every failure is rethrown as a RuntimeException.
     */
    public static String doPost(JSONArray jsonArray) {
        //查询线上的系统地址
        QFilter qFilter = new QFilter("number", "=", "shrturl");
        // The base URL comes from the enabled record numbered "shrturl" in kq_url_shr. Its
        // kq_shrurl field prefixes both the login endpoint and the sync endpoint.
        qFilter.and("enable", "=", "1");
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("kq_url_shr",
                "number,name,kq_shrurl,enable",
                qFilter.toArray());
        String urlqian = dynamicObject.getString("kq_shrurl");
        Service webService = new Service();
        Call call = null;
        // The checked ServiceException is wrapped so callers need no checked handling.
        try {
            call = (Call) webService.createCall();
        } catch (ServiceException ex) {
            throw new RuntimeException(ex);

        }
        call.setOperationName("login");
        // Positional arguments for the login operation, in the order that operation takes them.
        Object[] synchroDB ={"<username>","<password>","eas","shr","L2",2};
        String url = urlqian+"/ormrpc/services/EASLogin?wsdl";
        call.setTargetEndpointAddress(url);
        // The login reply is deserialized into WSContext, which carries the session id.
        call.setReturnType(new QName("urn:client", "WSContext"));
        call.setReturnClass(WSContext.class);
        call.setReturnQName(new QName("", "loginReturn"));
        call.setTimeout(new Integer(1640261632));
        // Keeping the session lets the second invoke on this same Call reuse the HTTP session set
        // up by login.
        call.setMaintainSession(true);
        WSContext rs = null;
        try {
            rs = (WSContext) call.invoke(synchroDB);
        } catch (RemoteException ex) {
            throw new RuntimeException(ex);
        }
        // A null session id means login failed, so the sync call is not attempted.
        if (rs.getSessionId() == null) {
            throw new RuntimeException("登录webservice出错，SessionId为空，请检查登录参数！");
        }

        // Clears the login operation settings so the same Call, with its kept session, can be set
        // up for the sync operation.
        call.clearOperation();
        call.setOperationName("fullOrgUnitBaseDataSyn");
        String businessUrl = urlqian+"/ormrpc/services/WSBaseDataSynchroFacade";
        call.setTargetEndpointAddress(businessUrl);
        call.setReturnType(new QName("urn:lang.java", "string"));
        call.setReturnClass(String.class);
        call.setReturnQName(new QName("", "fullOrgUnitBaseDataSynReturn"));
        call.setTimeout(new Integer(1640261632));
        call.setMaintainSession(true);
        // Sends the login session id as a SOAP header, which ties the sync request to the session
        // just opened.
        SOAPHeaderElement header = new SOAPHeaderElement("http://login.webservice.bos.kingdee.com",
                "SessionId", rs.getSessionId());
        call.addHeader(header);
        // The whole payload goes as one string parameter, billDataJson, holding the serialized
        // array.
        call.addParameter(new QName("", "billDataJson"), XMLType.XSD_STRING, ParameterMode.IN);
        try {
            // The reply is returned unparsed; the caller parses it as JSON.
            return (String)call.invoke(new Object[]{jsonArray.toString()});
        } catch (RemoteException ex) {
            throw new RuntimeException(ex);

        }

    }

    /**
     * Prepares a login Call to a fixed endpoint without invoking it. If creating the Call throws
     * ServiceException, the stack trace is printed and null is returned.
     */
    private static Call getCallFromLogin() {
        Call call = null;
        try {
            Service service = new Service();
            call = (Call)service.createCall();
            call.setOperationName("login");
            call.setTargetEndpointAddress("http://203.0.113.10:7888/ormrpc/services/EASLogin?wsdl");
            call.setReturnType(new QName("urn:client", "WSContext"));
            call.setReturnClass(WSContext.class);
            call.setReturnQName(new QName("", "loginReturn"));
            call.setTimeout(new Integer(1640261632));
            call.setMaintainSession(true);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return call;
    }

}
