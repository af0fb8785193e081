/*
 * Presets the inherited titleId to the app name resource, so screens that use these options start
 * with that title.
 */
package com.netease.nim.uikit.api.wrapper;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.activity.ToolBarOptions;

/**
 * The UI kit's default tool bar: titled with the app name until a screen sets its own title.
 */
public class NimToolBarOptions extends ToolBarOptions {

    public NimToolBarOptions() {
        titleId = R.string.app_name;
    }
}
