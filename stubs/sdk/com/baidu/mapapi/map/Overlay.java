// Stand-in for the Baidu map SDK for this app running under Robolectric: something added to a map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
