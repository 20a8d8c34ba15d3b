package com.tencent.tcmediax.tceffectplayer.j;

// SKELETON: to be written by the mix task.
public class MixShader {
}
