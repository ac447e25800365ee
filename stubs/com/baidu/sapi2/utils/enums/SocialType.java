package com.baidu.sapi2.utils.enums;

/**
 * STAND-IN for the Baidu account SDK's kinds of other-site accounts a user can sign in with.
 */
public enum SocialType {
    UNKNOWN(0),
    SINA_WEIBO(2),
    TENCENT_WEIBO(4),
    QQ(15),
    WEIXIN(42);

    private final int type;

    SocialType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * The kind with this number, or UNKNOWN.
     */
    public static SocialType getSocialType(int type) {
        for (SocialType t : values()) {
            if (t.type == type) {
                return t;
            }
        }
        return UNKNOWN;
    }
}
