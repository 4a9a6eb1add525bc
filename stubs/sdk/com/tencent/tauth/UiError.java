// Stand-in for the Tencent QQ SDK for this app running under Robolectric: a QQ call's error; the
// stand-in never reports one.
package com.tencent.tauth;

public class UiError {
}
