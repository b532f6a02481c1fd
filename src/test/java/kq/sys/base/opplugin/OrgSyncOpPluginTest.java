package kq.sys.base.opplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeSet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import kd.bos.servicehelper.QueryServiceHelper;
import net.sf.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.OperationHost;
import stubs.RemoteServer;

/**
 * Runs synchorg through the host runner on stubs/data.json, against the service stand-in on a free
 * local port, and reads what the service stored.
 */
public class OrgSyncOpPluginTest {
    /**
     * OperationHost joins the flags line and the message with System.lineSeparator(), so the
     * expected strings must use the same separator.
     */
    private static final String NL = System.lineSeparator();
    private static HttpServer server;
    private static String url;
    private JSONObject data;

    @BeforeClass
    public static void startService() throws Exception {
        // Port 0 lets the system pick a free port, and the url is built from the port actually
        // bound.
        server = RemoteServer.start(0);
        url = "http://localhost:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopService() {
        server.stop(0);
    }

    @Before
    public void loadData() throws Exception {
        // STORED is a static map shared by every test, so clearing it keeps one test's orgs out of
        // another's assertions.
        RemoteServer.STORED.clear();
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
        data.getJSONArray("kq_url_shr").getJSONObject(0).put("kq_shrurl", url);
    }

    /**
     * Runs the bos_org rows of the loaded data under the given operation key and returns the
     * host's two-line text.
     */
    private String synchorg(String operationKey) throws Exception {
        return OperationHost.run(OrgSyncOpPlugin.class.getName(), "bos_org", operationKey, data);
    }

    private JSONObject org(int row) {
        return data.getJSONArray("bos_org").getJSONObject(row);
    }

    @Test
    public void synchorgSendsTheAccountingOrgs() throws Exception {
        assertEquals("cancelled: false, success: true" + NL + "同步组织成功", synchorg("synchorg"));
        // The org that is not accounting and the org 900000 are not sent.
        assertEquals("[100001, 100002]", String.valueOf(new TreeSet<>(RemoteServer.STORED.keySet())));
        JSONObject north = RemoteServer.STORED.get("100001");
        assertEquals("2026-01-05 09:30:00.250", north.getString("createTime"));
        assertEquals("2026-01-06", north.getString("effectDate"));
        assertEquals("900000", north.getJSONObject("CU").getString("number"));
        assertTrue(north.getString("displayName").matches("North Branch_.+"));
        assertEquals("900000!100001", north.getString("longNumber"));
        assertEquals("admin", north.getJSONObject("creator").getString("number"));
        assertEquals("North", north.getString("simpleName"));
        assertEquals("Accounting org", north.getString("description"));
        // A structure row without viewcreator sends an empty creator number.
        assertEquals("", RemoteServer.STORED.get("100002").getJSONObject("creator").getString("number"));
    }

    @Test
    public void reportedOrgsCancelTheOperation() throws Exception {
        // A blank name on org 0 and a blank longnumber on org 1 each fail the service's emptiness
        // check, so both come back as bill errors, the operation is cancelled and nothing is
        // stored.
        org(0).put("name", "");
        org(1).getJSONArray("structure").getJSONObject(0).put("longnumber", "");
        String reason = " 传输错误,传输错误原因为: number, name and longNumber must not be empty";
        assertEquals("cancelled: true, success: false" + NL + "组织编码: 100001" + reason + NL
                + "组织编码: 100002" + reason + NL, synchorg("synchorg"));
        assertTrue(RemoteServer.STORED.isEmpty());
    }

    @Test
    public void anotherOperationSendsNothing() throws Exception {
        // With a key other than synchorg, the result message stays null and is printed as "null"
        // by string concatenation.
        assertEquals("cancelled: false, success: true" + NL + "null", synchorg("save"));
        assertTrue(RemoteServer.STORED.isEmpty());
    }

    @Test
    public void doPostReturnsTheServiceReply() {
        // doPost runs outside OperationHost, so the query data that the host would normally set
        // has to be set here; 200002 lacks longNumber, so only 200001 is stored.
        QueryServiceHelper.setData(data);
        JSONArray orgs = JSONArray.fromObject("[{\"number\":\"200001\",\"name\":\"East\",\"longNumber\":\"900000!200001\"},"
                + "{\"number\":\"200002\",\"name\":\"West\"}]");
        assertEquals("{\"billErrors\":[{\"number\":\"200002\",\"errorMsg\":\"number, name and longNumber must not be empty\"}]}",
                OrgSyncOpPlugin.doPost(orgs));
        assertEquals("East", RemoteServer.STORED.get("200001").getString("name"));
    }
}
