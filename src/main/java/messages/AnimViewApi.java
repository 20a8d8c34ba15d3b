package messages;

/**
 * The part of the FTCEffectAnimViewApi that converts between the Dart side's data and the view's;
 * the other methods go straight to the view (see EventHandler).
 */
public interface AnimViewApi {
    void setConfig(ConfigData config);

    /** Null while the view knows no animation info. */
    AnimInfoData getAnimInfo();
}
