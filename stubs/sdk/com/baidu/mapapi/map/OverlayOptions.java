// Stand-in for the Baidu map SDK for this app running under Robolectric: what an overlay is built from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay getOverlay();
}
