/*
 * Checks under Robolectric that ToastHandler shows a toast's text and that calls made on another
 * thread reach the main thread as a toast or a text change. Worker calls go through fromWorker,
 * which joins the thread and then drains the main looper, so the asserts see the result.
 */
package com.fenvara.simulator.toast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastHandlerTest {

    /**
     * Joining first makes sure the worker has posted its work before idle runs the main looper's
     * queue; idling earlier could find nothing to run.
     */
    private static void fromWorker(Runnable r) throws InterruptedException {
        Thread worker = new Thread(r);
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showToastShowsText() {
        ToastHandler.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postToastFromWorkerShowsOnMainThread() throws InterruptedException {
        fromWorker(() -> ToastHandler.postToast("from worker"));
        assertEquals("from worker", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postTextSetsTextOrToastsWithoutView() throws InterruptedException {
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        fromWorker(() -> ToastHandler.postText(tv, "updated"));
        assertEquals("updated", tv.getText().toString());
        fromWorker(() -> ToastHandler.postText(null, "lost"));
        assertEquals("tv is null", ShadowToast.getTextOfLatestToast());
    }
}
