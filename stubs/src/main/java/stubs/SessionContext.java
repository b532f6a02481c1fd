package stubs;

/**
 * Stand-in for the remote SOAP service: the login's reply, sent as {urn:client}WSContext.
 */
public class SessionContext {
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
