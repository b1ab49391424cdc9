/*
 * Holds a server reply whose Data key carries one object of type T instead of a list, next to the
 * same status, message, maintenance flag, notification count and Android version strings.
 * ActSplash reads all of these from the manager-detail reply.
 */
package com.jalrefen.napuledeliveryitalia.CommonBean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class JsonObjectResponse<T> {

    @SerializedName("android_version")
    @Expose
    private String androidVersion;
    @SerializedName("RESULT")
    @Expose
    public String rESULT;
    @SerializedName("Message")
    @Expose
    private String message;

    /**
     * Data maps to a single T, which Gson builds from the JSON object using the type given by the
     * callback, such as ManagerDetail in ActSplash.
     */
    @SerializedName("Data")
    public T object;
    @SerializedName("System_Update")
    @Expose
    private String SystemUpdate;
    @SerializedName("Notification_count")
    @Expose
    private String NotificationCount;
    public String getRESULT() {
        return rESULT;
    }

    public void setRESULT(String rESULT) {
        this.rESULT = rESULT;
    }
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    public String getSystemUpdate() {
        return SystemUpdate;
    }

    public void setSystemUpdate(String systemUpdate) {
        SystemUpdate = systemUpdate;
    }

    public String getNotificationCount() {
        return NotificationCount;
    }

    public void setNotificationCount(String notificationCount) {
        NotificationCount = notificationCount;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }
}
