/*
 * Holds one notification as Gson reads it from JSON, each value kept as a String under the key
 * named in @SerializedName. Only the read flag has a setter, so a caller can change isRead on the
 * object it holds after loading while every other field keeps what Gson read.
 */
package com.jalrefen.napuledeliveryitalia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A notification of the user.
 */
public class NotificationModel {

    @SerializedName("notification_id")
    @Expose
    private String notificationId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    /**
     * The read flag as text; it is the one field that can change after deserialization, through
     * setIsRead.
     */
    @SerializedName("is_read")
    @Expose
    private String isRead;
    @SerializedName("order_id")
    @Expose
    private String orderId;

    public String getNotificationId() {
        return notificationId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIsRead() {
        return isRead;
    }

    /**
     * Changes only this in-memory object; nothing here sends the new value to the server.
     */
    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getOrderId() {
        return orderId;
    }
}
