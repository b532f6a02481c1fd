/*
 * start binds a JDK HttpServer on localhost and passes each request under /ormrpc/services/ to an
 * AxisServer configured from remote-services.wsdd, choosing the service by the last path segment.
 * login adds a random id to SESSIONS, and fullOrgUnitBaseDataSyn accepts only a SessionId header
 * holding such an id.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.server.AxisServer;

/**
 * Stand-in for the remote SOAP service: serves its login and org sync services at
 * http://localhost:PORT/ormrpc/services/NAME through Axis's own server engine, and keeps the orgs
 * that it stores in memory.
 */
public class RemoteServer {
    /** The stored org entries, by number. */
    public static final Map<String, JSONObject> STORED = new ConcurrentHashMap<>();
    private static final Set<String> SESSIONS = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Serving http://localhost:" + args[0] + "/ormrpc/services/");
    }

    /** Starts the service on the port, 0 for a free one. */
    public static HttpServer start(int port) throws IOException {
        AxisServer engine = new AxisServer(new FileProvider(
                RemoteServer.class.getResourceAsStream("/remote-services.wsdd")));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // An anonymous class, not a lambda: Axis reads this class's bytecode and knows no invokedynamic.
        server.createContext("/ormrpc/services/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                MessageContext context = new MessageContext(engine);
                Message reply;
                int status = 200;
                try {
                    context.setTargetService(path.substring(path.lastIndexOf('/') + 1));
                    context.setRequestMessage(new Message(exchange.getRequestBody(), false,
                            exchange.getRequestHeaders().getFirst("Content-Type"), null));
                    engine.invoke(context);
                    reply = context.getResponseMessage();
                } catch (AxisFault fault) {
                    // An AxisFault is sent back as a SOAP fault message with status 500.
                    reply = new Message(fault);
                    status = 500;
                }
                try (OutputStream body = exchange.getResponseBody()) {
                    exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                    exchange.sendResponseHeaders(status, 0);
                    reply.writeTo(body);
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        });
        server.start();
        return server;
    }

    /** A plain sign-in stand-in: any user gets a new session id. */
    public SessionContext login(String user, String password, String slnName, String dcName,
            String language, int dbType) {
        SessionContext context = new SessionContext();
        context.setSessionId(UUID.randomUUID().toString());
        SESSIONS.add(context.getSessionId());
        return context;
    }

    /**
     * Stores each org entry of the JSON array by number, and reports each whose number, name or
     * longNumber is empty.
     */
    public String fullOrgUnitBaseDataSyn(String billDataJson) throws AxisFault {
        SOAPHeaderElement session = null;
        Iterator<?> headers = MessageContext.getCurrentContext().getRequestMessage()
                .getSOAPEnvelope().getHeaders().iterator();
        while (headers.hasNext()) {
            SOAPHeaderElement header = (SOAPHeaderElement) headers.next();
            if ("SessionId".equals(header.getName())) {
                session = header;
            }
        }
        if (session == null || !SESSIONS.contains(session.getValue())) {
            throw new AxisFault("The SessionId was not issued by login");
        }
        JSONArray billErrors = new JSONArray();
        for (Object item : JSON.parseArray(billDataJson)) {
            JSONObject entry = (JSONObject) item;
            String number = entry.getString("number");
            if (isEmpty(number) || isEmpty(entry.getString("name")) || isEmpty(entry.getString("longNumber"))) {
                JSONObject billError = new JSONObject();
                billError.put("number", number);
                billError.put("errorMsg", "number, name and longNumber must not be empty");
                billErrors.add(billError);
                System.out.println("Reported: " + entry);
            } else {
                STORED.put(number, entry);
                System.out.println("Stored: " + entry);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("billErrors", billErrors);
        return reply.toJSONString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
