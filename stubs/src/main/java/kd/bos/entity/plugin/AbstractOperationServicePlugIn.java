package kd.bos.entity.plugin;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

/**
 * Stand-in for the kd.bos platform: the base of an operation plug-in.
 */
public abstract class AbstractOperationServicePlugIn {
    protected OperationResult operationResult = new OperationResult();

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }
}
