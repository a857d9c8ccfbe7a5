/*
 * Drives the QR scan screen under Robolectric through a fake camera preview. First the preview
 * surface's creation is replayed so the activity starts the camera preview. Then a synthetic NV21
 * frame with a QR code drawn into its luminance plane is handed to the preview callback. Decoding
 * ends off the main thread, so the test polls the main looper until the prompt shows the text,
 * checks the beep, and after a further second expects the activity to finish with RESULT_OK and
 * the text in its result intent.
 */
package com.ixvetor.ktvplantform.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixvetor.ktvplantform.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** The QR scan screen: a camera preview frame holding a QR code is decoded, shown and returned. */
@RunWith(RobolectricTestRunner.class)
public class ScanScreenTest {

    @Test
    public void previewFrameWithQrCodeIsDecodedShownAndReturned() throws Exception {
        // setup() takes the activity through create, start and resume.
        MipcaActivityCapture activity = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        SurfaceView preview = activity.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // The fake holder never creates a surface by itself, so every registered callback is
            // told directly; that is what starts the camera preview.
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity.camera).isPreviewing());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Registered before the frame arrives so the player made for the beep is captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        // a 640x480 NV21 frame (the camera's preview size) with a QR code in its luminance plane
        String text = "room:ktv-001-2";
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 holds a 640 × 480 luminance plane of 307200 bytes followed by interleaved chroma at
        // half that size: 460800 bytes in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // The luminance plane is all white (255); the chroma plane from byte 307200 on is set to
        // the neutral 128.
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (matrix.get(x, y)) {
                    // Dark modules become 0, offset so the 300 × 300 code is centred: (640 − 300)
                    // / 2 = 170 across, (480 − 300) / 2 = 90 down.
                    frame[(y + 90) * 640 + x + 170] = 0;
                }
            }
        }
        shadowOf(activity.camera).invokePreviewCallback(frame);

        TextView prompt = activity.findViewById(R.id.tv_scan_prompt);
        // Polls at most 250 times at 20 ms, about 5 seconds, idling each time so results posted
        // from the decode thread reach the prompt.
        for (int i = 0; i < 250 && !text.equals(prompt.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, prompt.getText().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState()); // the beep
        // One more second on the looper lets the delayed finish run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(text, shadowOf(activity).getResultIntent().getStringExtra(MipcaActivityCapture.RESULT));
    }
}
