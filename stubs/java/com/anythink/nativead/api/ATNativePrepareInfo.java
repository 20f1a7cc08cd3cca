/* Plain stand-in of the TopOn ad service SDK (com.anythink), so that the SDK's ad plug-in can run here; not the real library. */
package com.anythink.nativead.api;

/** Which views of a rendered ad take clicks; the plug-in passes none. */
public class ATNativePrepareInfo {
}
