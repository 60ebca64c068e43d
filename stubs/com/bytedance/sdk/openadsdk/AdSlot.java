// Stand-in for the ad SDK's ad request slot (keeps what the stand-in serves by).
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public final class AdSlot {
    private final String codeId;
    private final int adCount;
    private final int imgWidth;
    private final int imgHeight;
    private final float expressWidthDp;
    private final float expressHeightDp;

    private AdSlot(Builder b) {
        codeId = b.codeId;
        adCount = b.adCount;
        imgWidth = b.imgWidth;
        imgHeight = b.imgHeight;
        expressWidthDp = b.expressWidthDp;
        expressHeightDp = b.expressHeightDp;
    }

    public String getCodeId() {
        return codeId;
    }

    public int getAdCount() {
        return adCount;
    }

    public int getImgAcceptedWidth() {
        return imgWidth;
    }

    public int getImgAcceptedHeight() {
        return imgHeight;
    }

    public float getExpressWidthDp() {
        return expressWidthDp;
    }

    public float getExpressHeightDp() {
        return expressHeightDp;
    }

    /** Options the stand-in does not serve by are accepted and dropped. */
    public static class Builder {
        private String codeId;
        private int adCount = 1;
        private int imgWidth;
        private int imgHeight;
        private float expressWidthDp;
        private float expressHeightDp;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            imgWidth = width;
            imgHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            expressWidthDp = widthDp;
            expressHeightDp = heightDp;
            return this;
        }

        /**
         * The user id is dropped here, while the SDK's AdSlot keeps it and returns it from
         * getUserID.
         */
        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        /**
         * The media extra is dropped as well, whereas the SDK's slot returns it from
         * getMediaExtra.
         */
        public Builder setMediaExtra(String extra) {
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType type) {
            return this;
        }

        public Builder setMediationAdSlot(MediationAdSlot slot) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
