/*
 * Success starts true until a plug-in sets it.
 */
package kd.bos.entity.operate.result;

/**
 * Stand-in for the kd.bos platform: the result that an operation shows.
 */
public class OperationResult {
    private boolean success = true;
    private String message;
    private boolean showMessage;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }
}
