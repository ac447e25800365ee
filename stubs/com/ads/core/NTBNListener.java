package com.ads.core;

/**
 * STAND-IN for the ad network SDK's banner listener (see AdCenter): told whether a banner was
 * shown, with a status word.
 */
public interface NTBNListener {
    void onFinish(boolean check, String status);
}
