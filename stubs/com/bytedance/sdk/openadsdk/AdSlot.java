/*
 * Stand-in for the ByteDance ad SDK (not served by any registry here): only the members ADEasy's
 * ByteDanceHandler calls. Loads answer on the main looper; a test may make them fail or skip.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    /** TTAdConstant.VERTICAL or HORIZONTAL for a video; 0 when not set. */
    final int orientation;

    private AdSlot(int orientation) {
        this.orientation = orientation;
    }

    public static class Builder {
        private int orientation;

        /**
         * Ignored like every setter but orientation, where the SDK's builder keeps each value for
         * the request.
         */
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(orientation);
        }
    }
}
