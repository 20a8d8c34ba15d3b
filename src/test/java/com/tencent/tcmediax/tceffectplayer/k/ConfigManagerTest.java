/*
 * Robolectric tests for ConfigManager's parsing of animation MP4s built by TestFiles, and for the
 * preload call on TCEffectAnimView that reads the same config box. The SOURCES fixture gives two
 * text sources and one image source, so preload's mix info can be split by type. The tests cover
 * what preload returns for a good file and for files it cannot read. They check when
 * parseAndCreate uses a vapc JSON config, when it falls back to a version-1 config in the caller's
 * video mode, and when it fails with -10004. The last test checks how updateSize places the alpha
 * and rgb halves of a version-1 frame for each split mode.
 */
package com.tencent.tcmediax.tceffectplayer.k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import com.tencent.tcmediax.tceffectplayer.TestFiles;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectAnimView;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectConfig;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant.VideoMode;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.file.FileContainer;
import com.tencent.tcmediax.tceffectplayer.player.McVodPlayerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    /**
     * Sources 1 and 2 are text with tags "name" and "title"; source 3 is an 80x80 image.
     */
    private static final String SOURCES = "[{\"srcId\":\"1\",\"srcType\":\"txt\",\"srcTag\":\"name\",\"w\":100,\"h\":40,"
            + "\"loadType\":\"net\",\"fitType\":\"fitXY\"},{\"srcId\":\"2\",\"srcType\":\"txt\",\"srcTag\":\"title\","
            + "\"w\":100,\"h\":40,\"loadType\":\"net\",\"fitType\":\"fitXY\"},{\"srcId\":\"3\",\"srcType\":\"img\","
            + "\"srcTag\":\"head\",\"w\":80,\"h\":80,\"loadType\":\"net\",\"fitType\":\"centerFull\"}]";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ConfigManager manager = new ConfigManager(new McVodPlayerImpl(RuntimeEnvironment.getApplication()));

    private int parse(File file, String license) throws Exception {
        // The helper always accepts version 1 and passes split-vertical, so the fallback cases can
        // check that the caller's mode is kept.
        return manager.parseAndCreate(new FileContainer(file.getPath()), true, VideoMode.VIDEO_MODE_SPLIT_VERTICAL, 0, license);
    }

    @Test
    public void preloadReadsTheMp4Info() throws Exception {
        File file = TestFiles.mp4(folder.getRoot(), "a.mp4", TestFiles.config(SOURCES));
        // The duration preload reports, 2000 ms, is taken from this shadow metadata.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");

        TCEffectAnimInfo info = TCEffectAnimView.preloadTCAnimInfo(file.getPath(), new TCEffectConfig.Builder().build());

        assertEquals(1, info.type);
        assertEquals(2000, info.duration);
        assertEquals(540, info.width);
        assertEquals(960, info.height);
        assertEquals(25, info.encryptLevel);
        assertEquals(2, info.mixInfo.textMixItemList.size());
        assertEquals(1, info.mixInfo.imageMixItemList.size());
        // Image items carry an empty text, while each text item carries its source's tag, as the
        // loop below checks.
        assertEquals("3", info.mixInfo.imageMixItemList.get(0).id);
        assertEquals("", info.mixInfo.imageMixItemList.get(0).text);
        for (TCEffectAnimInfo.MixInfo.MixItem item : info.mixInfo.textMixItemList) {
            assertEquals(item.id.equals("1") ? "name" : "title", item.text);
        }
    }

    @Test
    public void preloadRefusesWhatItCannotRead() throws Exception {
        // Unreadable inputs: only an ftyp box, a three-byte vapt box, a vapc box that is not JSON,
        // and a .tcmp4 file starting with "PAG".
        File noBox = TestFiles.write(folder.getRoot(), "b.mp4", TestFiles.box("ftyp", new byte[8]));
        File vapt = TestFiles.write(folder.getRoot(), "c.mp4", TestFiles.box("vapt", new byte[]{1, 2, 3}));
        File badJson = TestFiles.mp4(folder.getRoot(), "d.mp4", "{not json");
        File pag = TestFiles.write(folder.getRoot(), "e.tcmp4", "PAG{}".getBytes(StandardCharsets.US_ASCII));

        // A missing file gives null, and a null config is accepted.
        assertNull(TCEffectAnimView.preloadTCAnimInfo(new File(folder.getRoot(), "missing.mp4").getPath(), null));
        assertNull(TCEffectAnimView.preloadTCAnimInfo(noBox.getPath(), null));
        assertNull(TCEffectAnimView.preloadTCAnimInfo(vapt.getPath(), null));
        assertNull(TCEffectAnimView.preloadTCAnimInfo(badJson.getPath(), null));
        // Forced to MP4, a composition file has no config box either.
        assertNull(TCEffectAnimView.preloadTCAnimInfo(pag.getPath(),
                new TCEffectConfig.Builder().setAnimType(TCEffectConfig.AnimType.MP4).build()));
    }

    @Test
    public void parseFindsTheBoxOrFallsBackToVersion1() throws Exception {
        File file = TestFiles.mp4(folder.getRoot(), "a.mp4", TestFiles.config("[]"));
        // 0 is success; the split config reports 50 frames and an rgb half starting at x 540.
        assertEquals(0, parse(file, ""));
        AnimConfig config = manager.currentConfig;
        assertFalse(config.isVersion1);
        assertTrue(config.isSplit);
        assertEquals(50, config.totalFrameCount);
        assertEquals(540, config.rgbRect.x);

        // No box, or a vapc box that isn't JSON: a version-1 config with the caller's mode.
        File noBox = TestFiles.write(folder.getRoot(), "b.mp4", TestFiles.box("ftyp", new byte[8]), TestFiles.box("mdat", new byte[32]));
        File notJson = TestFiles.mp4(folder.getRoot(), "c.mp4", "plain");
        for (File version1 : new File[]{noBox, notJson}) {
            assertEquals(0, parse(version1, ""));
            assertTrue(manager.currentConfig.isVersion1);
            assertEquals(VideoMode.VIDEO_MODE_SPLIT_VERTICAL, manager.currentConfig.videoMode);
        }
        // Version 1 refused when the caller doesn't accept it.
        assertEquals(-10004, manager.parseAndCreate(new FileContainer(noBox.getPath()), false,
                VideoMode.VIDEO_MODE_SPLIT_VERTICAL, 0, ""));
    }

    @Test
    public void parseRefusesBadBoxesAndLicensedConfigs() throws Exception {
        byte[] json = TestFiles.config("[]").getBytes(StandardCharsets.UTF_8);
        byte[] cut = TestFiles.box("vapc", json);
        // The vapc header still claims the full length while the file ends 10 bytes short.
        byte[] truncated = java.util.Arrays.copyOf(cut, cut.length - 10);
        File shortBox = TestFiles.write(folder.getRoot(), "a.mp4", truncated);
        File vapt = TestFiles.write(folder.getRoot(), "b.mp4", TestFiles.box("vapt", json));
        // licenseType is spliced in after "fps":25, and the parse is given the license "{}".
        File licensed = TestFiles.mp4(folder.getRoot(), "c.mp4",
                TestFiles.config("[]").replace("\"fps\":25", "\"fps\":25,\"licenseType\":1"));
        // Removing "width" leaves the config without its size.
        File noSize = TestFiles.mp4(folder.getRoot(), "d.mp4", TestFiles.config("[]").replace("\"width\":540,", ""));

        assertEquals(-10004, parse(shortBox, ""));
        assertEquals(-10004, parse(vapt, ""));
        assertEquals(-10004, parse(licensed, "{}"));
        assertEquals(-10004, parse(noSize, ""));
        // A failed parse still leaves a config in currentConfig, as this assertion expects.
        assertNotNull(manager.currentConfig);
    }

    @Test
    public void updateSizeSplitsVersion1FramesByVideoMode() {
        // Trace for a 1080x960 frame: a horizontal split halves the width to 540x960 with rgb at x
        // 540; a vertical split halves the height to 1080x480 with rgb at y 480; the reverse modes
        // swap the alpha and rgb halves.
        int[][] expected = {
                // mode: width, height, alpha x, alpha y, rgb x, rgb y
                {540, 960, 0, 0, 540, 0},     // SPLIT_HORIZONTAL
                {1080, 480, 0, 0, 0, 480},    // SPLIT_VERTICAL
                {540, 960, 540, 0, 0, 0},     // SPLIT_HORIZONTAL_REVERSE
                {1080, 480, 0, 480, 0, 0},    // SPLIT_VERTICAL_REVERSE
        };
        VideoMode[] modes = {VideoMode.VIDEO_MODE_SPLIT_HORIZONTAL, VideoMode.VIDEO_MODE_SPLIT_VERTICAL,
                VideoMode.VIDEO_MODE_SPLIT_HORIZONTAL_REVERSE, VideoMode.VIDEO_MODE_SPLIT_VERTICAL_REVERSE};
        // With no config, and then with a config that is not version 1, updateSize returns false.
        assertFalse(manager.updateSize(1080, 960));
        manager.currentConfig = new AnimConfig();
        assertFalse(manager.updateSize(1080, 960));
        manager.currentConfig.isVersion1 = true;
        for (int i = 0; i < modes.length; i++) {
            manager.currentConfig.videoMode = modes[i];
            assertTrue(manager.updateSize(1080, 960));
            AnimConfig c = manager.currentConfig;
            assertEquals(modes[i].name(), expected[i][0], c.width);
            assertEquals(expected[i][1], c.height);
            assertEquals(expected[i][2], c.alphaRect.x);
            assertEquals(expected[i][3], c.alphaRect.y);
            assertEquals(expected[i][4], c.rgbRect.x);
            assertEquals(expected[i][5], c.rgbRect.y);
        }
    }
}
