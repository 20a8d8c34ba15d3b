/*
 * Checks that setLicense reports a failed licence download through its callback: the URL's
 * .invalid host cannot resolve, and the callback runs once with LicenseCheckDownloadError.
 */
package com.tencent.tcmediax.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TCMediaXBaseTest {

    @Test
    public void setLicenseReportsTheLicenceServersRefusal() {
        List<Integer> results = new ArrayList<>();
        TCMediaXBase.getInstance().setLicense(RuntimeEnvironment.getApplication(),
                "https://licence.example.invalid/app.licence", "key", (result, errorMsg) -> results.add(result));

        assertEquals(List.of(TCLicenceErrorCode.LicenseCheckDownloadError), results);
    }
}
