/*
 * Robolectric tests for PagHostPlugin, taken as the active plugin of a McVodPlayerImpl, against a
 * mix config with one image source and one text source. setUp installs a fetch handler that
 * records each request as type, id and tag and answers with a fixed 4x4 bitmap or the text "Bob".
 * It then writes a two-box MP4 holding the JSON and runs the player's config parser on it, which
 * leads to both sources being fetched. One test checks the fetched bitmaps, the mix info, a
 * refetch on request and the reset by a config without sources. The other lays a view out at twice
 * the animation's size and checks which taps on a rendered frame hit a placed source.
 */
package com.tencent.tcmediax.tceffectplayer.j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectAnimView;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectText;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResource;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResourceImgResult;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResourceTxtResult;
import com.tencent.tcmediax.tceffectplayer.api.mix.Resource;
import com.tencent.tcmediax.tceffectplayer.file.FileContainer;
import com.tencent.tcmediax.tceffectplayer.k.AnimConfig;
import com.tencent.tcmediax.tceffectplayer.player.McVodPlayerImpl;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagHostPluginTest {
    // A 200x100 animation: image "1" at [10,20,40,40] and text "2" at [100,60,80,20] on frame 0.
    private static final String JSON = "{\"info\":{\"width\":200,\"height\":100,\"videoWidth\":400,\"videoHeight\":100,"
            + "\"alphaRect\":[0,0,200,100],\"rgbRect\":[200,0,200,100]},"
            + "\"src\":[{\"srcId\":\"1\",\"srcType\":\"img\",\"srcTag\":\"avatar\",\"loadType\":\"net\",\"fitType\":\"fitXY\",\"w\":40,\"h\":40},"
            + "{\"srcId\":\"2\",\"srcType\":\"txt\",\"srcTag\":\"name\",\"loadType\":\"local\",\"fitType\":\"fitXY\",\"w\":80,\"h\":20,\"color\":\"#ff0000\"}],"
            + "\"frames\":[{\"index\":0,\"objs\":[{\"srcId\":\"1\",\"rect\":[10,20,40,40]},{\"srcId\":\"2\",\"rect\":[100,60,80,20]}]}]}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The plugin is expected to keep this very instance as the image source's bitmap, as
     * assertSame checks below.
     */
    private final Bitmap avatar = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    private final List<String> fetched = new ArrayList<>();
    private McVodPlayerImpl player;
    private PagHostPlugin plugin;

    @Before
    public void setUp() throws Exception {
        player = new McVodPlayerImpl(RuntimeEnvironment.getApplication());
        // The cast assumes the player's plugin manager makes PagHostPlugin the active plugin.
        plugin = (PagHostPlugin) player.getPluginManager().activePlugin;
        player.setMixFetchResourceHandler(new IFetchResource() {
            @Override
            public void fetchImage(Resource resource, IFetchResourceImgResult result) {
                // Records "img1avatar" or "txt2name" from the resource's type, id and tag.
                fetched.add(resource.type + resource.id + resource.tag);
                result.fetch(avatar);
            }

            @Override
            public void fetchText(Resource resource, IFetchResourceTxtResult result) {
                fetched.add(resource.type + resource.id + resource.tag);
                TCEffectText text = new TCEffectText();
                text.text = "Bob";
                // The plugin turns this text into a bitmap of the source's w and h, 80x20 here.
                result.loadTextForPlayer(text);
            }

            @Override
            public void releaseResource(List<Resource> resources) {
            }
        });
        // An MP4-box file: an "ftyp" box, then the "vapc" config box.
        byte[] json = JSON.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Each box is a 4-byte big-endian size that counts its own 8-byte header, then a 4-byte
        // type; ftyp is 8 + "isom" (4) + a minor version int (4) = 16.
        out.writeInt(16);
        out.writeBytes("ftypisom");
        out.writeInt(0);
        // The vapc box is its 8-byte header plus the JSON bytes.
        out.writeInt(8 + json.length);
        out.writeBytes("vapc");
        out.write(json);
        File file = tmp.newFile("mix.mp4");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bytes.toByteArray());
        }
        // Version 1 is accepted and the mode is split-horizontal, but the JSON's own rects are
        // what the tests rely on.
        assertEquals(TCEffectPlayerConstant.OK, player.configParser.parseAndCreate(new FileContainer(file.getPath()),
                true, TCEffectPlayerConstant.VideoMode.VIDEO_MODE_SPLIT_HORIZONTAL, 0, ""));
    }

    @Test
    public void configSourcesAreFetchedIntoBitmapsAndRefetchedOnUpdate() {
        // Sorted so the check does not depend on which of the two sources was requested first.
        fetched.sort(null);
        assertEquals("[img1avatar, txt2name]", fetched.toString());
        assertSame(avatar, plugin.getSrcConfig().srcMap.get("1").bitmap);
        Bitmap text = plugin.getSrcConfig().srcMap.get("2").bitmap;
        // The text bitmap takes the source's declared size, 80x20.
        assertEquals(80, text.getWidth());
        assertEquals(20, text.getHeight());
        TCEffectAnimInfo.MixInfo info = plugin.getMixInfo();
        assertEquals("avatar", info.imageMixItemList.get(0).tag);
        assertEquals("name", info.textMixItemList.get(0).tag);

        // The update returns true and fetches both sources again at once, so two more entries make
        // 4.
        assertTrue(plugin.requestUpdateResource());
        assertEquals(4, fetched.size());

        // A config without "src" has nothing to mix.
        assertEquals(TCEffectPlayerConstant.OK, plugin.onConfigCreate(new AnimConfig()));
        assertTrue(plugin.getSrcConfig().srcMap.isEmpty());
        assertNull(plugin.getMixInfo());
        assertFalse(plugin.requestUpdateResource());
        assertEquals(4, fetched.size());
    }

    @Test
    public void tapOnPlacedSourceOfDrawnFrameIsClicked() {
        // The view shows the 200x100 animation at twice its size.
        TCEffectAnimView view = new TCEffectAnimView(RuntimeEnvironment.getApplication());
        player.setAnimView(view);
        Bundle size = new Bundle();
        size.putInt("EVT_PARAM1", 200);
        size.putInt("EVT_PARAM2", 100);
        // 200001 with EVT_PARAM1/EVT_PARAM2 gives the view the 200x100 animation size; the main
        // looper is idled so the posted work runs before measuring.
        view.onPlayEvent(player, 200001, size);
        view.onPlayEvent(player, 200002, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 400x200 layout makes the view twice the animation size, so a tap maps back by
        // halving.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 200);
        List<String> clicks = new ArrayList<>();
        plugin.setMixOnResourceClickListener(resource -> clicks.add(resource.id));

        // The render must be created and the resources reloaded before onRendering(0) marks frame
        // 0 as the one taps are tested against.
        plugin.onRenderCreate();
        plugin.requestReloadResource();
        plugin.onRendering(0);
        // The text rect [100,60,80,20] spans x 100 to 180 and y 60 to 80, which holds (105, 65);
        // the image rect [10,20,40,40] starts at x 10, so (5, 5) misses both.
        assertTrue(plugin.onDispatchTouchEvent(down(210, 130)));  // (105, 65): text "2"
        assertFalse(plugin.onDispatchTouchEvent(down(10, 10)));   // (5, 5): nothing placed
        // The click listener is called by a post to the main looper, so the looper is idled before
        // the clicks are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[2]", clicks.toString());

        // Frame 1 places nothing, so a tap on the text's spot is not consumed.
        plugin.onRendering(1);
        assertFalse(plugin.onDispatchTouchEvent(down(210, 130)));
    }

    private static MotionEvent down(float x, float y) {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
    }
}
