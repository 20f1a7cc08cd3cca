/* Plain stand-in of the TopOn ad service SDK (com.anythink), so that the SDK's ad plug-in can run here; not the real library. */
package com.anythink.nativead.api;

/** A loaded native ad; the plug-in only declares a field of this type. */
public class NativeAd {
}
