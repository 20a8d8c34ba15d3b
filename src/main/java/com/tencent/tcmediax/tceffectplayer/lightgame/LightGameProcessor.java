package com.tencent.tcmediax.tceffectplayer.lightgame;

/**
 * Marks that a light game was set up on a TCEffectPlayer (by a licensed setFenviFenListener or
 * startGame call); stopGame only acts once one exists.
 */
public class LightGameProcessor {
}
