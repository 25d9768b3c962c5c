// Stand-in for the OneSignal push SDK (not served here): no notification ever arrives.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
