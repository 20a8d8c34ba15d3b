package app.fetch;

import android.graphics.Bitmap;

import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResourceImgResult;
import com.tencent.tcmediax.tceffectplayer.j.h_2;
import com.tencent.tcmediax.tceffectplayer.l.b_2;
import com.tencent.tcmediax.tceffectplayer.plugin.IAlphaAnimPlugin;

/**
 * Passes a fetched bitmap on to the plugin it was created for; {@code type}
 * tells which plugin class that is.
 */
public final class FetchBitmapCallback implements IFetchResourceImgResult {

    public final int type;
    public final IAlphaAnimPlugin plugin;
    public final h_2 resultHolder;

    public FetchBitmapCallback(IAlphaAnimPlugin plugin, h_2 resultHolder, int type) {
        this.type = type;
        this.plugin = plugin;
        this.resultHolder = resultHolder;
    }

    @Override
    public void fetch(final Bitmap bitmap) {
        // A nonzero type needs plugin to be a b_2, and 0 needs a j.a_2; a mismatch throws
        // ClassCastException. The bitmap goes on unchecked.
        if (type != 0) {
            b_2.a((b_2) plugin, resultHolder, bitmap);
        } else {
            com.tencent.tcmediax.tceffectplayer.j.a_2.a((com.tencent.tcmediax.tceffectplayer.j.a_2) plugin, resultHolder, bitmap);
        }
    }
}
