/*
 * Queues play reports and issues them to the platform from a background consumer. Callers add
 * either an AdReport or a tag plus Program to a single bounded queue, which is created lazily.
 * start submits a consumer that blocks on take and passes each report to
 * ApiManagerService.reportAdState. When the platform replies, the result is packed into a map and
 * handed to the AdView registered under the report's tag. Reports added before start only wait in
 * the queue.
 */
package com.normeto.api;

import com.lzy.okgo.model.Response;
import com.normeto.api.common.http.callback.json.JsonCallback;
import com.normeto.api.common.model.BaseJson;
import com.normeto.api.init.AdInitializer;
import com.normeto.api.model.AdReport;
import com.normeto.api.model.Program;
import com.normeto.api.service.ApiManagerService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上报节目播放
 */
public class AdReportBlockingQueue {

    /**
     * Single shared queue, created lazily by getInstance with double-checked locking; volatile
     * makes the fully built object visible to other threads.
     */
    private static volatile AdProgramQueue instance;

    public static AdProgramQueue getInstance() {
        if (instance == null) {
            synchronized (AdProgramQueue.class) {
                if (instance == null) {
                    instance = new AdProgramQueue();
                }
            }
        }
        return instance;
    }

    private static class AdProgramQueue {
        /**
         * Holds at most 9999 reports; put blocks the producer when the queue is full, and take
         * blocks the consumer when it is empty.
         */
        BlockingQueue<AdReport> programQueue = new ArrayBlockingQueue<>(9999);

        public void produce(AdReport adReport) {
            try {
                programQueue.put(adReport);
            } catch (InterruptedException e) {
            }

        }

        public AdReport consume() throws InterruptedException {
            return programQueue.take();
        }

        public int getProgramSize() {
            return programQueue.size();
        }
    }

    /**
     * Each call builds a new pool and submits another consumer, and all consumers drain the same
     * queue; a consumer runs until it is interrupted.
     */
    public static void start() {
        AdReportBlockingQueue.getInstance();
        ExecutorService service = Executors.newCachedThreadPool();
        class AdConsumer implements Runnable {
            @Override
            public void run() {
                try {
                    // The consumer only starts each request and gets the reply through the
                    // callback, so the next report is sent without waiting for the previous reply.
                    while (true) {
                        AdReport adReport = AdReportBlockingQueue.getInstance().consume();
                        reportAdState(adReport);
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        AdConsumer consumer = new AdConsumer();

        service.submit(consumer);
    }

    public static void addAdReport(AdReport adReport) {
        AdReportBlockingQueue.getInstance().produce(adReport);
    }

    /**
     * Wraps the tag and program in an AdReport; the tag later selects which view receives the
     * reply.
     */
    public static void addAdReport(final String tag, final Program program) {
        AdReport adReport = new AdReport();
        adReport.setTag(tag);
        adReport.setProgram(program);
        AdReportBlockingQueue.getInstance().produce(adReport);
    }


    private static void reportAdState(final AdReport adReport) {
        ApiManagerService.reportAdState(adReport.getTag(), adReport.getProgram(), new JsonCallback<BaseJson>() {
            @Override
            public void onSuccess(Response<BaseJson> response) {
                // On success and on failure the view gets a map with program, success, time and
                // msg; the time comes from the platform's data on success and from the local clock
                // on failure.
                BaseJson baseJson = response.body();
                Map<String, Object> data = new HashMap<>();
                data.put("program", adReport.getProgram());
                if (baseJson.isSuccess()) {
                    data.put("success", true);
                    data.put("time", baseJson.getData());
                    data.put("msg", "节目播放记录上报成功，具体计费规则以平台为准。");
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    data.put("success", false);
                    data.put("time", sdf.format(new Date()));
                    data.put("msg", baseJson.getMsg());
                }
                // Replies for tags that have no registered view are dropped.
                if (AdInitializer.getAdView4Tag(adReport.getTag()) != null) {
                    AdInitializer.getAdView4Tag(adReport.getTag()).mediaDisplayFinished(data);
                }
            }

            @Override
            public void onError(Response<BaseJson> response) {
                // A network error reaches no view, and the report is not queued again.
                super.onError(response);
            }
        });
    }

}
