/*
 * Single-method callback that hands its implementer two fragments, the selected one and a phone
 * one.
 */
package com.sdk.leoapplication.callback;

import androidx.fragment.app.Fragment;

public interface FragmentCallBack {
    void setSelectedFragment(Fragment fragment, Fragment phoneFragment);
}
