// Stand-in for ShareSDK (nothing is shared): the QQ platform's name.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ {
    public static final String NAME = "QQ";
}
