// Stand-in for HMS Scan Kit's HmsScanAnalyzerOptions (not served by any registry here): which code
// types to look for; the view type and error check of the real scanner UI are kept but not used.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {

    public final int mode;
    public final int viewType;
    public final boolean errorCheck;

    private HmsScanAnalyzerOptions(int mode, int viewType, boolean errorCheck) {
        this.mode = mode;
        this.viewType = viewType;
        this.errorCheck = errorCheck;
    }

    public static class Creator {
        private int mode;
        private int viewType;
        private boolean errorCheck;

        public Creator setHmsScanTypes(int type, int... moreTypes) {
            mode = type;
            for (int t : moreTypes) {
                mode |= t;
            }
            return this;
        }

        public Creator setViewType(int viewType) {
            this.viewType = viewType;
            return this;
        }

        public Creator setErrorCheck(boolean errorCheck) {
            this.errorCheck = errorCheck;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(mode, viewType, errorCheck);
        }
    }
}
