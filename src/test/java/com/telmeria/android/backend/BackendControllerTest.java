/*
 * Robolectric tests for backend client behaviour. A failed connection must surface as a
 * BackendException with no backend error. ProgressTracker's reset must discard earlier samples.
 * Cell measurement end times without a zone read as local time, and unreadable ones read as 0. A
 * meter that was never laid out must give no share image.
 */
package com.telmeria.android.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telmeria.android.model.backend.BackendCellData;
import com.telmeria.android.model.backend.BackendException;
import com.telmeria.android.resources.Drawable2;
import com.telmeria.android.resources.Id;
import com.telmeria.android.resources.Layout;
import com.telmeria.android.ui.views.MeterView;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackendControllerTest {

    @Test
    public void anUnreachableBackendIsABackendException() {
        // No server is started in this test, so the request to the loopback address cannot get a
        // reply.
        System.setProperty("telmeria.server", "127.0.0.1");
        try {
            new BackendController(RuntimeEnvironment.getApplication()).fetchSpeedComparison(1L, null, "FIN", null, 0.0);
            // Reaching this line means no exception was thrown, which fails the test.
            fail();
        } catch (BackendException e) {
            // A null backend error shows the failure came before any server reply.
            assertEquals(null, e.getBackendError());
        } finally {
            // The property is cleared even on failure, so later tests do not inherit the server
            // address.
            System.clearProperty("telmeria.server");
        }
    }

    @Test
    public void resetStartsTheLiveSpeedFromTheNewRunsSamplesOnly() {
        ProgressTracker tracker = new ProgressTracker();
        tracker.onDownloadSample(0, 90000);
        tracker.onDownloadSample(50, 90000);
        // Samples from before the reset must not count toward the speed.
        tracker.reset();
        tracker.onDownloadSample(0, 10000);
        tracker.onDownloadSample(50, 10000);
        // The expected 10.0 comes from the two 10000 samples alone; if the earlier 90000 samples
        // were still counted, the speed would be higher.
        assertEquals(10.0f, tracker.downloadSpeed, 1e-6f);
    }

    @Test
    public void cellMeasurementTimesWithoutZoneOrMalformedAreRead() throws Exception {
        // The first time uses the T separator and no offset, while the second uses a space.
        BackendCellData cell = new ObjectMapper().readValue("{\"cellmeasurements\":[{\"endtime\":\"2024-05-01T12:30:00\"},"
                + "{\"endtime\":\"2024-05-01 12:30:00\"}]}", BackendCellData.class);
        // a time without a zone offset is local time; text that is not RFC 3339 is unknown (0)
        assertEquals(new GregorianCalendar(2024, 4, 1, 12, 30).getTimeInMillis(), cell.getCellmeasurements().get(0).getTime());
        // The space-separated text cannot be read, so the time is 0.
        assertEquals(0L, cell.getCellmeasurements().get(1).getTime());
    }

    @Test
    public void aMeterNotYetLaidOutGivesNoShareImage() {
        Context context = RuntimeEnvironment.getApplication();
        // The view is inflated with no parent and is never measured, so the meter has zero size.
        View dialog = LayoutInflater.from(context).inflate(Layout.result_dialog_fragment, null);
        assertNull(ScreenshotHelper.captureShareImage(context, Drawable2.splash_appname,
                dialog.findViewById(Id.shareSummaryLayout), (MeterView) dialog.findViewById(Id.meter)));
    }
}
