package com.zero.flutter_gromore_ads.bean;

/**
 * The reward video's custom data (JSON); adId is set to the ad id being loaded.
 */
public class CustomData {
    public String adId;
}
