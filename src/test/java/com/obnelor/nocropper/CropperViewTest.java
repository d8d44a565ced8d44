/*
 * Checks two things about CropperView: it returns the image square under its frame, and it refuses
 * a crop while a finger is down. setUp builds a four-colour image in a laid-out view, touch feeds
 * single-pointer events, and cropped asserts success before handing back the bitmap.
 */
package com.obnelor.nocropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The library stands on its own: a plain Application, not the app's.
@Config(application = Application.class)
public class CropperViewTest {

    private CropperView view;

    /**
     * A 200x100 image (quadrants red | green over blue | yellow) in a 100x100 view: the frame is
     * the whole view and shows the image's middle 100x100 at scale 1.
     */
    @Before
    public void setUp() {
        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 100, 50, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(100, 0, 200, 50, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(0, 50, 100, 100, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawRect(100, 50, 200, 100, paint);

        // No AttributeSet is passed, and layout gives the view its 100x100 bounds directly, with
        // no parent or measure pass.
        view = new CropperView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 100, 100);
        view.setImageBitmap(image);
    }

    @Test
    public void cropsFramedSquareAndRefusesDuringGesture() {
        Bitmap centre = cropped();
        assertEquals(100, centre.getWidth());
        assertEquals(100, centre.getHeight());
        // The frame covers image x 50 to 149. The red/green border at image x 100 therefore lands
        // at crop x 100 - 50 = 50, so x 49 is red and x 50 is green; row 99 lies in the
        // blue/yellow half.
        assertEquals(Color.RED, centre.getPixel(49, 0));
        assertEquals(Color.GREEN, centre.getPixel(50, 0));
        assertEquals(Color.BLUE, centre.getPixel(49, 99));
        assertEquals(Color.YELLOW, centre.getPixel(50, 99));

        // Drag the image 30 px to the right: the frame now starts at image x = 20.
        touch(MotionEvent.ACTION_DOWN, 50);
        touch(MotionEvent.ACTION_MOVE, 80);
        // Asked between MOVE and UP, while the pointer is still down.
        BitmapResult during = view.getCroppedBitmap();
        assertEquals(CropState.FAILURE_GESTURE_IN_PROCESS, during.getState());
        assertNull(during.getBitmap());
        // The UP ends the gesture, so the next crop is accepted.
        touch(MotionEvent.ACTION_UP, 80);

        Bitmap panned = cropped();
        assertEquals(100, panned.getWidth());
        // With the frame now starting at image x 20, the border at image x 100 falls at crop x 100
        // - 20 = 80.
        assertEquals(Color.RED, panned.getPixel(79, 0));
        assertEquals(Color.GREEN, panned.getPixel(80, 0));
    }

    private Bitmap cropped() {
        BitmapResult result = view.getCroppedBitmap();
        // A refused crop fails here on its state rather than later on a null bitmap.
        assertEquals(CropState.SUCCESS, result.getState());
        return result.getBitmap();
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // y stays at 50, mid-height, so each drag is purely horizontal; downTime and eventTime are
        // the same instant and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 50, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
