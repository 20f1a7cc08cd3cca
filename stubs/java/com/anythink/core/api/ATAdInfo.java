/* Plain stand-in of the TopOn ad service SDK (com.anythink), so that the SDK's ad plug-in can run here; not the real library. */
package com.anythink.core.api;

/** The shown ad's details; the plug-in reads none of them. */
public class ATAdInfo {
}
