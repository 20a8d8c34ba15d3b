package com.tencent.tcmediax.api;

public interface ILicenseCallback {
    /** result is one of TCLicenceErrorCode: 0 on success. */
    void onResult(int result, String errorMsg);
}
