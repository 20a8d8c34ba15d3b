/*
 * Holds integer resource identifiers for error-message strings inside a nested class that cannot
 * be instantiated; the fields are public and static but not final, so any code can reassign them.
 */
package com.tencent.tcmediax;

public final class Resources {

    private Resources() {
    }

    public static final class string {

        private string() {
        }

        /**
         * Identifiers run consecutively from 0x7f0b0009 to 0x7f0b001b, one per field, and
         * EffectPlayerResources.string repeats these same names and values.
         */
        public static int error_0 = 0x7f0b0009;
        public static int error_1002 = 0x7f0b000a;
        public static int error_3004 = 0x7f0b000b;
        public static int error_3005 = 0x7f0b000c;
        public static int error_3013 = 0x7f0b000d;
        public static int error_3015 = 0x7f0b000e;
        public static int error_3016 = 0x7f0b000f;
        public static int error_3018 = 0x7f0b0010;
        public static int error_3024 = 0x7f0b0011;
        public static int error_3040 = 0x7f0b0012;
        public static int error_4003 = 0x7f0b0013;
        public static int error_5001 = 0x7f0b0014;
        public static int error_n10 = 0x7f0b0015;
        public static int error_n1005 = 0x7f0b0016;
        public static int error_n12 = 0x7f0b0017;
        public static int error_n1401 = 0x7f0b0018;
        public static int error_n1405 = 0x7f0b0019;
        public static int error_n1407 = 0x7f0b001a;
        public static int error_unknow = 0x7f0b001b;
    }
}
