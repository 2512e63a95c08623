// Stand-in for ShareSDK (nothing is shared): the SinaWeibo platform's name.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
