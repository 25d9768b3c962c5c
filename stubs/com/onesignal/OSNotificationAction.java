// Stand-in for the OneSignal push SDK (not served here): no notification ever arrives.
package com.onesignal;

public class OSNotificationAction {
    public ActionType type;
    public String actionID;

    public enum ActionType { Opened, ActionTaken }
}
