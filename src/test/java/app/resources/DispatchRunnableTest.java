/*
 * Drives DispatchRunnable with two request codes, each sending a payload to its target. Code 7
 * applies M_2 playback updates to an I_2 player and checks that the report waits until the pending
 * count reaches zero. Code 23 turns a zxing Result into the capturing activity's result intent and
 * finishes the activity.
 */
package app.resources;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.media3.exoplayer.H_2;
import androidx.media3.exoplayer.I_2;
import androidx.media3.exoplayer.M_2;
import androidx.media3.exoplayer.g0_2;
import androidx.media3.exoplayer.l0_2;

import b0.O_2;
import b0.Q_2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import r0.D_2;

@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableTest {
    /**
     * These fields are set by the player's N override, so the assertions can read what the single
     * report carried.
     */
    private int reports;
    private boolean discontinuity;
    private int discontinuityReason;
    private long startPositionUs;

    @Test
    public void playbackUpdateReportsOnceNoOperationIsPending() {
        I_2 player = new I_2() {
            @Override
            public void N(g0_2 info, int timelineReason, boolean positionDiscontinuity, int reason,
                    long startUs, int oldIndex, boolean repeat) {
                reports++;
                discontinuity = positionDiscontinuity;
                discontinuityReason = reason;
                startPositionUs = startUs;
            }
        };
        // The player starts on an empty timeline whose period uid is "old", so the update below
        // both changes the timeline and moves the position.
        l0_2 empty = new l0_2();
        empty.i = new Q_2[0];
        player.a0 = new g0_2();
        player.a0.a = empty;
        player.a0.b = new D_2("old", -1);
        // Three operations are pending before any update arrives.
        player.E = 3;
        player.p.add(new H_2());
        // For uid "new", g fills period.e with 500; that offset is added to the reported start
        // position.
        Q_2 child = new Q_2() {
            @Override
            public boolean p() {
                return false;
            }

            @Override
            public O_2 g(Object uid, O_2 period) {
                period.e = 500;
                return "new".equals(uid) ? period : null;
            }
        };
        l0_2 timeline = new l0_2();
        timeline.i = new Q_2[] {child};
        g0_2 info = new g0_2();
        info.a = timeline;
        info.b = new D_2("new", -1);
        info.d = 1000;
        // This update accounts for two operations and records a discontinuity with reason 4.
        M_2 first = new M_2();
        first.a = 2;
        first.c = true;
        first.d = 4;
        first.e = info;

        new DispatchRunnable(7, player, first).run();
        // 3 - 2 leaves 1 pending, so N must not have been called yet.
        assertEquals(1, player.E);
        assertEquals(0, reports);

        M_2 last = new M_2();
        last.a = 1;
        last.e = info;
        // This update accounts for the last operation and sets no discontinuity of its own.
        new DispatchRunnable(7, player, last).run();
        assertEquals(0, player.E);
        assertEquals(1, reports);
        // The discontinuity and reason 4 recorded by the first update survive into the report,
        // although the second update did not set them.
        assertTrue(discontinuity);
        assertEquals(4, discontinuityReason);
        // 1500 is info.d (1000) plus the 500 that the child's g wrote into period.e.
        assertEquals(1500, startPositionUs);
        assertFalse(player.G);
        // After the update, the player's entry refers to the child timeline.
        assertSame(child, player.p.get(0).b);
    }

    @Test
    public void barcodeResultBecomesTheActivityResult() {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).create().get();
        t2.n_2 manager = new t2.n_2();
        manager.a = activity;
        t0.c_2 target = new t0.c_2();
        target.b = manager;
        Result result = new Result("hello", new byte[] {1, 2}, null, BarcodeFormat.QR_CODE);
        result.putMetadata(ResultMetadataType.ORIENTATION, 90);
        // There are two byte segments; the test checks that the second one, {4}, appears under the
        // suffix _1.
        result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, Arrays.asList(new byte[] {3}, new byte[] {4}));
        t2.b_2 barcode = new t2.b_2();
        barcode.a = result;

        new DispatchRunnable(23, target, barcode).run();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("hello", data.getStringExtra("SCAN_RESULT"));
        assertEquals("QR_CODE", data.getStringExtra("SCAN_RESULT_FORMAT"));
        assertArrayEquals(new byte[] {1, 2}, data.getByteArrayExtra("SCAN_RESULT_BYTES"));
        assertEquals(90, data.getIntExtra("SCAN_RESULT_ORIENTATION", 0));
        assertArrayEquals(new byte[] {4}, data.getByteArrayExtra("SCAN_RESULT_BYTE_SEGMENTS_1"));
        // The result has no UPC/EAN extension metadata and no image path, so neither extra may be
        // added.
        assertFalse(data.hasExtra("SCAN_RESULT_UPC_EAN_EXTENSION"));
        assertFalse(data.hasExtra("SCAN_RESULT_IMAGE_PATH"));
        assertTrue(activity.isFinishing());
    }
}
