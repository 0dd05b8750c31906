package com.pelleza.hims.tv.api;

/**
 * The rating is stored as given, with no range check.
 */
public class VodRatingRequest {
    int rating;
    public VodRatingRequest( int rate ){
        rating = rate;
    }
}
