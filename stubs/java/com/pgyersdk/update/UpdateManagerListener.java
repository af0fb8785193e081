/*
 * Stand-in for the update SDK's UpdateManagerListener (com.pgyersdk.update), which no registry
 * serves: records the build the app now runs after an update was fetched.
 */
package com.pgyersdk.update;

public abstract class UpdateManagerListener {
    private static String localBuildNumber;

    public static void updateLocalBuildNumber(String buildNumber) {
        localBuildNumber = buildNumber;
    }
}
