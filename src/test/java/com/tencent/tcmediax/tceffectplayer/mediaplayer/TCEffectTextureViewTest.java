/*
 * A Robolectric test of TCEffectTextureView's measuring: for each scale type and rotation it gives
 * the view's measurer a 400x200 video, measures under a 600x1000 AT_MOST parent and compares the
 * measured size. It also checks that the rotation set is applied to the view.
 */
package com.tencent.tcmediax.tceffectplayer.mediaplayer;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant.ScaleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TCEffectTextureViewTest {

    /** Measures a view for a 400x200 video (or none) in a 600x1000 parent; returns "w x h". */
    private static String measure(ScaleType scaleType, int rotation, boolean withVideo) {
        TCEffectTextureView view = new TCEffectTextureView(RuntimeEnvironment.getApplication(), null);
        view.setScaleType(scaleType);
        view.setVideoRotation(rotation);
        if (withVideo) {
            view.measurer.videoWidth = 400;
            view.measurer.videoHeight = 200;
        }
        view.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        assertEquals(rotation, view.getRotation(), 0f);
        return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
    }

    @Test
    public void sizeFollowsScaleTypeAndRotation() {
        // The 2:1 video fitted to 600 wide gives 600x300; cropped to fill 1000 high it gives
        // 2000x1000; FIT_XY takes the whole parent.
        assertEquals("600x300", measure(ScaleType.FIT_CENTER, 0, true));
        assertEquals("2000x1000", measure(ScaleType.CENTER_CROP, 0, true));
        assertEquals("600x1000", measure(ScaleType.FIT_XY, 0, true));
        // Turned by 90 degrees the view's own 1000x500 shows as 500x1000 on screen.
        assertEquals("1000x500", measure(ScaleType.FIT_CENTER, 90, true));
        assertEquals("1200x600", measure(ScaleType.CENTER_CROP, 270, true));
        assertEquals("1000x600", measure(ScaleType.FIT_XY, 90, true));
        // With no video size, the view takes the parent's full 600x1000.
        assertEquals("600x1000", measure(ScaleType.FIT_CENTER, 0, false));
    }
}
