// Stand-in for the OneSignal push SDK (not served here): no notification ever arrives.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
