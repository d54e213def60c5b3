package org.galvivo.foundationPackage;

public final class R {

    public static final class string {
        public static int app_name = 0x7f120027;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Hive_Overlay = 0x7f130213;

        private style() {
        }
    }

    public static final class xml {
        public static int shared_paths = 0x7f150008;

        private xml() {
        }
    }

    private R() {
    }

}
