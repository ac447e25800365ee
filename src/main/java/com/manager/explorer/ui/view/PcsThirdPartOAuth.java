package com.manager.explorer.ui.view;

import android.net.Uri;

/**
 * Signs in to the net disk (PCS) through another site's account; the "ostype" extra names the
 * site (such as "qq").
 */
public class PcsThirdPartOAuth extends CreateOAuthNetDisk {

    @Override
    protected String getSignInUrl() {
        String osType = getIntent().getStringExtra("ostype");
        String url = super.getSignInUrl();
        return osType == null ? url : url + "?ostype=" + Uri.encode(osType);
    }
}
