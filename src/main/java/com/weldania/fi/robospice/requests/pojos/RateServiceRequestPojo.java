/*
 * Carries a service-rating request: three ints for the user, the service and the rating, plus a
 * request_type that defaults to "rate_service". No range is checked, so any int rating is kept as
 * given.
 */
package com.weldania.fi.robospice.requests.pojos;

public class RateServiceRequestPojo {

    /**
     * Each of the three ints is 0 until its setter runs.
     */
    private int user_id, serv_id, rating;
    private String request_type = "rate_service";

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getServ_id() {
        return serv_id;
    }

    public void setServ_id(int serv_id) {
        this.serv_id = serv_id;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getRequest_type() {
        return request_type;
    }

    public void setRequest_type(String request_type) {
        this.request_type = request_type;
    }
}
