/*
 * Event bus message naming the screen to switch to. LoginDataUtil posts one with
 * LoginActivity.CLOSE to close the login page.
 */
package com.sdk.leoapplication.bean.event;

/**
 * EventBus 消息：切换到 dist 指定的页面
 */
public class SwitchFragmentMessage {
    private final String dist;

    public SwitchFragmentMessage(String dist) {
        this.dist = dist;
    }

    public String getDist() {
        return dist;
    }
}
