package app.player.helpers;

import android.util.Log;
import android.view.View;

import com.tencent.tcmediax.api.ILicenseCallback;
import com.tencent.tcmediax.api.TCMediaXBase;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAudioFrameData;
import com.tencent.tcmediax.tceffectplayer.player.e_2;
import com.tencent.xmagic.telicense.TELicenseCheck;

import input.KeyEventResponder;
import messaging.ReplyCallback;
import views.ViewMatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for several listener interfaces; what {@code delegate} holds
 * depends on which interface method is invoked.
 */
public final class MultiCallbackAdapter implements
        com.tencent.tcmediax.tceffectplayer.o.a_2.c_2,
        ReplyCallback,
        TELicenseCheck.TELicenseCheckListener,
        ViewMatcher {

    public final Object delegate;

    public MultiCallbackAdapter(Object delegate) {
        this.delegate = delegate;
    }

    /**
     * This path requires delegate to be an e_2.
     */
    @Override
    public void a(final TCEffectAudioFrameData data) {
        e_2.b((e_2) delegate, data);
    }

    @Override
    public void reply(final Object message) {
        // Stays false when message is null or its JSON can't be read.
        boolean handled = false;
        if (message != null) {
            try {
                handled = ((JSONObject) message).getBoolean("handled");
            } catch (JSONException e) {
                // A parse failure is only logged; the responder below still gets called, with
                // false.
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventResponder) ((MultiCallbackAdapter) delegate).delegate).onHandled(handled);
    }

    @Override
    public void onLicenseCheckFinish(int status, final String message) {
        TCMediaXBase.a((ILicenseCallback) delegate, status, message);
    }

    @Override
    public boolean matches(final View view) {
        // This path requires delegate to be a Class array; an empty array always yields false.
        Class[] classes = (Class[]) this.delegate;
        for (Class clazz : classes) {
            // The first class that matches ends the loop; a null view matches none.
            if (clazz.isInstance(view)) {
                return true;
            }
        }
        return false;
    }
}
