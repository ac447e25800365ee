package com.manager.explorer.pop.app;

/**
 * What the player's cast toolbar asks of the player: play on the cast device or on this phone.
 */
public interface CastPlayListener {
    void onCastPlay();

    void onLocalPlay();
}
