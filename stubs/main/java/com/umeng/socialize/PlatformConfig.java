// Stand-in for the Umeng social SDK (not served by any registry): remembers which platforms
// were given app credentials; UMShareAPI answers onError for platforms that were not.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public final class PlatformConfig {

    private static final Map<SHARE_MEDIA, String> APP_IDS = new EnumMap<>(SHARE_MEDIA.class);

    private PlatformConfig() {
    }

    public static synchronized void setWeixin(String appId, String appSecret) {
        APP_IDS.put(SHARE_MEDIA.WEIXIN, appId);
    }

    public static synchronized void setQQZone(String appId, String appKey) {
        APP_IDS.put(SHARE_MEDIA.QQ, appId);
    }

    public static synchronized boolean isConfigured(SHARE_MEDIA platform) {
        return APP_IDS.containsKey(platform);
    }

    /** Test hook: forget all platform credentials. */
    public static synchronized void reset() {
        APP_IDS.clear();
    }
}
