/*
 * Package-private holder of one integer rating, set by the constructor.
 */
package com.pelleza.hims.tv.api;

class RatingInfo {

    int rating;
    public RatingInfo( int rate ){
        rating = rate;
    }
}
