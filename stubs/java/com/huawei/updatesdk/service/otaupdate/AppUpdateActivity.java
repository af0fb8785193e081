/*
 * Stand-in for the Huawei update SDK's AppUpdateActivity (com.huawei.updatesdk.service.otaupdate),
 * which no registry serves. The app only takes its class name for a log tag.
 */
package com.huawei.updatesdk.service.otaupdate;

import android.app.Activity;

/**
 * Has no body, unlike the SDK's update activity.
 */
public class AppUpdateActivity extends Activity {
}
