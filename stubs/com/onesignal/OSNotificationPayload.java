// Stand-in for the OneSignal push SDK (not served here): no notification ever arrives.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}
