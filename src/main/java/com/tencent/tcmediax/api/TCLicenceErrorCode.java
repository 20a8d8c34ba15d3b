/*
 * Defines licence-check result codes as interface constants: zero means success and each failure
 * is a distinct negative value.
 */
package com.tencent.tcmediax.api;

public interface TCLicenceErrorCode {
    /// 授权正常
    public static final int LicenseCheckOk                          = 0;
    /**
     * -2 is unassigned, so failures run -1, then -3 through -13.
     */
    public static final int LicenseCheckInvalidInput                = -1;
    public static final int LicenseCheckDownloadError               = -3;
    public static final int LicenseCheckLocalTELicenseEmpty         = -4;
    public static final int LicenseCheckFileContentEmpty            = -5;
    public static final int LicenseCheckJsonErrorVCUBE              = -6;
    public static final int LicenseCheckSignatureCheck              = -7;
    public static final int LicenseCheckDecodeCheck                 = -8;
    public static final int LicenseCheckJsonFormatTE                = -9;
    public static final int LicenseCheckTELicenseContentEmpty       = -10;
    public static final int LicenseCheckWriteTELicenseFailed        = -11;
    public static final int LicenseCheckDownloadAndAssetBothFailed  = -12;
    public static final int LicenseCheckAuthError                   = -13;
    /**
     * Sits far below -13 so it cannot collide with any specific failure code.
     */
    public static final int LicenseCheckAuthUnknown                 = -99999999;
}
