/*
 * Covers the HTTP side. The report queue posts a queued play record and hands the reply to the
 * tagged AdView's callback. Both plan endpoints return programs parsed from BaseJson. JsonCallback
 * routes a body that is not JSON to onError rather than onSuccess.
 */
package com.normeto.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.normeto.api.common.http.callback.json.JsonCallback;
import com.normeto.api.common.model.BaseJson;
import com.normeto.api.model.Program;
import com.normeto.api.service.ApiManagerService;
import com.normeto.api.view.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportsAndPlansTest {

    @Test
    public void queuedReportsArePostedAndTheirRepliesReachThePosition() {
        // The device is initialised but never activated on the platform, and the report is still
        // posted.
        Host.initialize("screen-8");
        PlayAdsTest.RecordingCallback callback = new PlayAdsTest.RecordingCallback();
        // The view is never attached to a window; only its tag and callback are set before the
        // report is queued.
        AdView adView = new AdView(Host.activity());
        adView.setAdTag("currency");
        adView.setAdCallback(callback);
        AdReportBlockingQueue.start();
        AdReportBlockingQueue.addAdReport("currency",
                new Gson().fromJson("{\"id\":\"p9\",\"advertId\":\"a9\",\"source\":2}", Program.class));

        Host.await("the reply", () -> !callback.finished.isEmpty());
        assertEquals(true, callback.finished.get(0).get("success"));
        // The reply carries the Program object itself, so its id is the p9 from the queued JSON.
        assertEquals("p9", ((Program) callback.finished.get(0).get("program")).getId());
        JsonObject report = Host.PLATFORM.reports.get(0);
        assertEquals("screen-8", report.get("deviceId").getAsString());
        assertEquals("a9", report.get("advertId").getAsString());
        // The posted report combines the device id from initialisation with the program's advertId
        // and source.
        assertEquals(2, report.get("source").getAsInt());
    }

    @Test
    public void planListsComeAsPrograms() {
        Host.PLATFORM.activate("screen-9");
        Host.initialize("screen-9");
        // Both callbacks add to one list and their order is not assumed, so the checks below apply
        // to each list.
        List<List<Program>> replies = new ArrayList<>();
        ApiManagerService.getAdData4Tag("currency", new JsonCallback<BaseJson<List<Program>>>() {
            @Override
            public void onSuccess(Response<BaseJson<List<Program>>> response) {
                replies.add(response.body().getData());
            }
        });
        ApiManagerService.getAdData4All(new JsonCallback<BaseJson<List<Program>>>() {
            @Override
            public void onSuccess(Response<BaseJson<List<Program>>> response) {
                replies.add(response.body().getData());
            }
        });
        Host.await("both plan lists", () -> replies.size() == 2);
        for (List<Program> plan : replies) {
            // The same checks run on both lists, so the per-tag and all-tag plans must hold the
            // same three programs in this order.
            assertEquals(3, plan.size());
            assertEquals(Integer.valueOf(2), plan.get(2).getContentType());
            assertTrue(plan.get(0).getUrl().endsWith("/advertise/file/a1.png"));
        }
        // The per-tag request adds screenId as a query parameter; the all-tag request has none.
        assertTrue(Host.PLATFORM.calls.contains("GET /advertise/terminal/plan/screen-9?screenId=currency"));
        assertTrue(Host.PLATFORM.calls.contains("GET /advertise/terminal/plan/screen-9"));
    }

    @Test
    public void aReplyThatIsNotJsonEndsInOnError() {
        Host.initialize("screen-10");
        List<Throwable> errors = new ArrayList<>();
        // An image URL is requested as JSON so the body cannot parse; failing in onSuccess guards
        // against a lenient parse.
        OkGo.<BaseJson>get(Host.PLATFORM.url() + "/advertise/file/a1.png").execute(new JsonCallback<BaseJson>() {
            @Override
            public void onSuccess(Response<BaseJson> response) {
                throw new AssertionError("parsed an image as JSON");
            }

            @Override
            public void onError(Response<BaseJson> response) {
                // Keeps the default error handling before the exception is recorded.
                super.onError(response);
                errors.add(response.getException());
            }
        });
        Host.await("the error", () -> !errors.isEmpty());
    }
}
