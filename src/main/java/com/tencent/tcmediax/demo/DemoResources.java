/*
 * Holds integer resource identifiers for a drawable, a launcher icon and two themes, each in a
 * nested class that cannot be instantiated, with public non-final fields.
 */
package com.tencent.tcmediax.demo;

public final class DemoResources {

    private DemoResources() {
    }

    public static final class drawable {

        private drawable() {
        }

        public static int launch_background = 0x7f060007;
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static int ic_launcher = 0x7f0a0000;
    }

    public static final class style {

        private style() {
        }

        public static int LaunchTheme = 0x7f0c0000;
        public static int NormalTheme = 0x7f0c0001;
    }
}
