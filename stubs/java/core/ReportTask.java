// Stand-in for the CJ ad SDK's show report task (not served by any registry): reports the shown
// request to the configured report URL through report.AdReporter (which only logs).
package core;

import java.util.HashMap;
import java.util.Map;

import report.AdReporter;

public class ReportTask implements Runnable {
    public final AdDispatcher dispatcher;

    public ReportTask(AdDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<>();
        params.put("requestId", dispatcher.requestId);
        params.put("advId", dispatcher.positionId);
        AdReporter.report(dispatcher.context, dispatcher.config.reportUrl, params);
    }
}
