// Stand-in for ShareSDK for this app running under Robolectric: the QZone platform's name.
package cn.sharesdk.tencent.qzone;

public class QZone {

	public static final String NAME = "QZone";
}
