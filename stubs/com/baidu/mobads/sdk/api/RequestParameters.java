// Stand-in for the Baidu ad SDK's request parameters (carried to the ad service, not read here).
package com.baidu.mobads.sdk.api;

public final class RequestParameters {

    public static class Builder {
        public Builder setWidth(int width) {
            return this;
        }

        public Builder setHeight(int height) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
