// Stand-in for ShareSDK (nothing is shared): the QZone platform's name.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone {
    public static final String NAME = "QZone";
}
