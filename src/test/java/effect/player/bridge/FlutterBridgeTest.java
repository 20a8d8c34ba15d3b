/*
 * Robolectric tests for the Flutter side of the effect player. The plugin and AnimViewHandler
 * answer calls on channels whose names end in a view id and send view events back on event
 * channels, and ResourceFetcher asks Dart for images and text. Everything goes through one
 * in-process BinaryMessenger: call plays Dart calling the host, listen plays Dart receiving
 * events, and idleMain runs main-looper tasks so posted events arrive. Replies follow a list
 * convention the asserts rely on: a one-element list holding the result, or three elements for an
 * error, the first being the exception's class name. Integers come back from the codec as Long.
 */
package effect.player.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import channel.ChannelHolder;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectAnimView;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectConfig;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectText;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResourceTxtResult;
import com.tencent.tcmediax.tceffectplayer.api.mix.Resource;
import com.tencent.tcmediax.tceffectplayer.j.MixSource;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;

import messages.AnimInfoData;
import messages.ConfigData;
import messages.ResourceData;
import messages.StandardCodec;
import messages.TextData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FlutterBridgeTest {
    /**
     * Prefixes of the host API and event channels; each test appends a method or event name and a
     * '.<view id>' suffix such as '.1'.
     */
    private static final String API = "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewApi.";
    private static final String EVENT = "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewFlutterEvent.";
    /**
     * One messenger shared by every channel in a test, so a handler registered under a name
     * answers sends to that exact name.
     */
    private final BinaryMessenger messenger = new BinaryMessenger();

    private Object call(String method, Object args) {
        // The sentinel survives only if the reply callback never runs during send; a handled call
        // overwrites it, and a send nobody handles, as for view 2 below, yields null.
        Object[] answer = {"no reply"};
        new BasicMessageChannel(messenger, API + method, StandardCodec.INSTANCE, null).send(args, reply -> answer[0] = reply);
        return answer[0];
    }

    /** Dart's side of an event channel: records each message and answers with the next answer. */
    private List<Object> listen(String event, Object... answers) {
        List<Object> messages = new ArrayList<>();
        new BasicMessageChannel(messenger, EVENT + event, StandardCodec.INSTANCE, null).setMessageHandler((message, reply) -> {
            messages.add(message);
            // The nth message gets answers[n-1]; with no answers each gets an empty list, and more
            // messages than answers would throw inside the handler.
            reply.reply(answers.length == 0 ? List.of() : answers[messages.size() - 1]);
        });
        return messages;
    }

    private static void idleMain() {
        // Runs the tasks queued on the main looper; the tests do this before reading events the
        // handlers post there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pluginViewAnswersCallsAndSendsEvents() {
        PlatformViewRegistry registry = new PlatformViewRegistry();
        // Attaching registers the platform-view factory on the registry and the channels on the
        // shared messenger; creating view 1 through that factory binds channels with the '.1'
        // suffix.
        new FlutterEffectPlayerPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger, registry));
        registry.getFactory("flutter_effect_player/anim_view").create(RuntimeEnvironment.getApplication(), 1, null);
        List<Object> errors = listen("onPlayError.1");

        assertEquals(List.of("3.3.0.249"), call("getSdkVersion.1", null));
        assertNull(call("getSdkVersion.2", null)); // no view 2: nobody answers
        // Mode 99 has no matching value, so the handler's exception comes back as a three-element
        // error reply instead of a result.
        List<?> failed = (List<?>) call("setVideoMode.1", List.of(99));
        assertEquals(3, failed.size());
        assertEquals("ArrayIndexOutOfBoundsException", failed.get(0));

        // Nothing grants the licence: startPlay answers -10009 and the refusal comes back as an event.
        assertEquals(List.of(-10009L), call("startPlay.1", List.of("/sdcard/anim.mp4")));
        idleMain();
        assertEquals(List.of(List.of(-10009L)), errors);
    }

    @Test
    public void setConfigMapsEnumsFreezeFrameAndExtendParams() {
        List<TCEffectConfig> configs = new ArrayList<>();
        // An anonymous subclass records each config the handler builds, so the mapping can be
        // checked without running a player.
        new AnimViewHandler(3, messenger, new TCEffectAnimView(RuntimeEnvironment.getApplication()) {
            @Override
            public void setConfig(TCEffectConfig config) {
                configs.add(config);
            }
        });
        ConfigData data = new ConfigData();
        data.codecType = 1L;
        data.animType = 2L;
        data.freezeFrame = 1L;
        // A mixed-key map: the Long key 7 is expected to appear under the string key "7" in the
        // config's extend params.
        data.extendParams = new HashMap<>(Map.of("enableProgressCallback", true, 7L, "x"));
        call("setConfig.3", List.of(data));
        data.codecType = 2L;
        data.animType = 0L;
        data.freezeFrame = 0L;
        data.extendParams = null;
        call("setConfig.3", List.of(data));
        // The third call keeps animType 0 from the second; a null codec type is expected to fall
        // back to TC_MPLAYER, and the unknown freeze frame 9 to FREEZE_FRAME_NONE.
        data.codecType = null;
        data.freezeFrame = 9L;
        call("setConfig.3", List.of(data));

        TCEffectConfig first = configs.get(0);
        assertEquals(TCEffectConfig.CodecType.TC_MCODEC, first.getCodecType());
        assertEquals(TCEffectConfig.AnimType.TCMP4, first.getAnimType());
        assertEquals(TCEffectConfig.FREEZE_FRAME_LAST, first.getFreezeFrame());
        assertTrue(first.isEnableProgressCallback());
        assertEquals("x", first.getExtendMapParams().get("7"));
        TCEffectConfig second = configs.get(1);
        assertEquals(TCEffectConfig.CodecType.TX_LITEAV_SDK, second.getCodecType());
        assertEquals(TCEffectConfig.AnimType.AUTO, second.getAnimType());
        assertEquals(TCEffectConfig.FREEZE_FRAME_NONE, second.getFreezeFrame());
        // With no extend params, the progress callback stays off.
        assertFalse(second.isEnableProgressCallback());
        assertEquals(TCEffectConfig.CodecType.TC_MPLAYER, configs.get(2).getCodecType());
        assertEquals(TCEffectConfig.FREEZE_FRAME_NONE, configs.get(2).getFreezeFrame());
    }

    @Test
    public void getTCAnimInfoCopiesTheInfoKeepingNullMixLists() {
        TCEffectAnimView view = new TCEffectAnimView(RuntimeEnvironment.getApplication());
        new AnimViewHandler(4, messenger, view);
        List<Object> events = listen("onPlayEvent.4");
        // Before any play event there is no info, so the reply is a one-element list holding null.
        assertEquals(Arrays.asList((Object) null), call("getTCAnimInfo.4", null));

        TCEffectAnimInfo.MixInfo.MixItem item = new TCEffectAnimInfo.MixInfo.MixItem("img1", "avatar", "");
        Bundle bundle = new Bundle();
        bundle.putParcelable("EVT_PARAM1", new TCEffectAnimInfo(1, 3000L, 720, 1280, 2,
                new TCEffectAnimInfo.MixInfo(null, List.of(item))));
        // Event 200004 with the info under EVT_PARAM1 both stores the info for getTCAnimInfo and
        // is forwarded to Dart once the main looper runs.
        view.onPlayEvent(null, 200004, bundle);
        idleMain();
        // The event carries the same info as the info's JSON.
        assertEquals(List.of(200004L, Map.of("EVT_PARAM1", "{\"type\":1,\"duration\":3000,\"width\":720,\"height\":1280,"
                + "\"encryptLevel\":2,\"imageItems\":[{\"id\":\"img1\",\"tag\":\"avatar\",\"text\":\"\"}]}")), events.get(0));
        // The int fields arrive widened to Long, and the text list that was never given stays null
        // rather than becoming empty.
        AnimInfoData info = (AnimInfoData) ((List<?>) call("getTCAnimInfo.4", null)).get(0);
        assertEquals(List.of(1L, 3000L, 720L, 1280L, 2L), List.of(info.type, info.duration, info.width, info.height, info.encryptLevel));
        assertNull(info.mixInfo.textItems);
        assertEquals(List.of("img1", "avatar", ""), List.of(info.mixInfo.imageItems.get(0).id,
                info.mixInfo.imageItems.get(0).tag, info.mixInfo.imageItems.get(0).text));

        // No idleMain follows, so the assert below relies on the handler storing the new info as
        // soon as onPlayEvent runs; a null mix info is copied as null.
        bundle.putParcelable("EVT_PARAM1", new TCEffectAnimInfo(2, 1L, 1, 1, 0, null));
        view.onPlayEvent(null, 200004, bundle);
        assertNull(((AnimInfoData) ((List<?>) call("getTCAnimInfo.4", null)).get(0)).mixInfo);
    }

    /** Runs the fetch as the player does (off the main thread) while the main looper serves it. */
    private static Object fetch(ResourceFetcher fetcher, Resource resource, boolean image) throws InterruptedException {
        // 'none' marks a callback that never ran; a callback run with null leaves null.
        Object[] result = {"none"};
        // The fetch waits on its own thread for an answer that needs the main looper, so it runs
        // on a worker while this thread keeps the looper going.
        Thread thread = new Thread(() -> {
            if (image) {
                fetcher.fetchImage(resource, bitmap -> result[0] = bitmap);
            } else {
                fetcher.fetchText(resource, new IFetchResourceTxtResult() {
                    @Override
                    public void fetch(String text) {
                    }

                    @Override
                    public void loadTextForPlayer(TCEffectText text) {
                        result[0] = text;
                    }
                });
            }
        });
        thread.start();
        // Alternates idling the looper with 5 ms joins until the worker ends; the join also makes
        // the worker's write to result visible here.
        while (thread.isAlive()) {
            idleMain();
            thread.join(5);
        }
        return result[0];
    }

    @Test
    public void fetchAnswersBecomeBitmapOrTextAndNullWhenEmptyOrFailed() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Three answers for three image fetches, in order: PNG bytes, an empty array, and a
        // three-element error reply.
        List<Object> asked = listen("fetchImage.5", List.of(png.toByteArray()), List.of(new byte[0]),
                List.of("fetch-failed", "no image", "details"));
        // The '.5' suffix routes this fetcher's messages to the fetchImage.5 and fetchText.5
        // channels.
        ResourceFetcher fetcher = new ResourceFetcher(new ChannelHolder(messenger, ".5"));
        Resource image = new Resource(new MixSource("img1", "img", "avatar"));

        assertEquals(3, ((Bitmap) fetch(fetcher, image, true)).getWidth());
        ResourceData sent = (ResourceData) ((List<?>) asked.get(0)).get(0);
        assertEquals(List.of("img1", "img", "avatar"), List.of(sent.id, sent.type, sent.tag));
        // The empty byte array and then the error reply each give a null bitmap.
        assertNull(fetch(fetcher, image, true));
        assertNull(fetch(fetcher, image, true));

        Resource text = new Resource(new MixSource("txt1", "txt", "name"));
        assertNull(fetch(fetcher, text, false)); // nobody listens on fetchText yet
        TextData answer = new TextData();
        answer.text = "Hi";
        answer.color = 0xFFFF0000L;
        answer.fontSize = 20.0;
        listen("fetchText.5", List.of(answer));
        TCEffectText got = (TCEffectText) fetch(fetcher, text, false);
        assertEquals("Hi", got.text);
        // 0xFFFF0000 narrowed to int is 4294901760 - 2^32 = -65536; the alignment left unset on
        // the answer is expected as -1, and the double font size as 20f.
        assertEquals(-65536, got.color);
        assertEquals(-1, got.alignment);
        assertEquals(20f, got.fontSize, 0f);
    }
}
