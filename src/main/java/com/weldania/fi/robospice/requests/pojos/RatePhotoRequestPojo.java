package com.weldania.fi.robospice.requests.pojos;

/**
 * Request body for rating a photo, with the request type preset to "rate_photo".
 */
public class RatePhotoRequestPojo {

    private int user_id;
    private int photo_id;
    private int rating;
    private String request_type = "rate_photo";

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setPhoto_id(int photo_id) {
        this.photo_id = photo_id;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
