// Stand-in for the ad SDK's per-ad mediation manager and its ecpm info.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationManager {
    private final boolean express;
    private final EcpmInfo showEcpm;

    public MediationManager(boolean express, String ecpm) {
        this.express = express;
        this.showEcpm = new EcpmInfo(ecpm);
    }

    public boolean isExpress() {
        return express;
    }

    /**
     * Returns the fixed value given to the constructor, not the ecpm of the ad that was shown.
     */
    public EcpmInfo getShowEcpm() {
        return showEcpm;
    }

    public static class EcpmInfo {
        private final String ecpm;

        EcpmInfo(String ecpm) {
            this.ecpm = ecpm;
        }

        public String getEcpm() {
            return ecpm;
        }
    }
}
