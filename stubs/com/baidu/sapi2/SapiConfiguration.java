package com.baidu.sapi2;

/**
 * STAND-IN for the Baidu account SDK's set-up (the app's id and key at the account service). The
 * app's id and key are not known here, so they are left empty.
 */
public class SapiConfiguration {
    public final String appId;
    public final String appKey;

    SapiConfiguration(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }
}
