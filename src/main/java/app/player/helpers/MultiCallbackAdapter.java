package app.player.helpers;

import com.tencent.tcmediax.api.ILicenseCallback;
import com.tencent.tcmediax.api.TCMediaXBase;
import com.tencent.xmagic.telicense.TELicenseCheck;

/**
 * Passes the licence check's result on to the ILicenseCallback held in {@code delegate}.
 */
public final class MultiCallbackAdapter implements
        TELicenseCheck.TELicenseCheckListener {

    public final Object delegate;

    public MultiCallbackAdapter(Object delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onLicenseCheckFinish(int status, final String message) {
        TCMediaXBase.notifyResult((ILicenseCallback) delegate, status, message);
    }
}
