package com.manager.explorer.pop.app.unlock.info;

import com.manager.explorer.pop.app.scene.info.show.InfoShowScene;

/**
 * An unlock card in a list: like the dialog, plus the text that tells what unlocking gives.
 */
public class InfoUnlockCard extends InfoShowScene {
    public String result;
}
