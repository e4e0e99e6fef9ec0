/*
 * Holds one review: its id, its author's id, name and picture URL, the message, a date string and
 * an integer rating. Every value comes from the constructor; each has a setter except the rating,
 * which stays as constructed.
 */
package ke.co.nationalbank.android;

/**
 * 
 * Model class to store data about a review
 *
 */
public final class Review {
	
	private long reviewID, userID;
	private int rating;
	/**
	 * These empty defaults are replaced by whatever the constructor receives, including null.
	 */
	private String username = "", message = "", date = "", profileImageUrl = "";
	
	/**
	 * These two notification type numbers are plain constants that nothing in this class reads.
	 */
	public final static int NOTIFICATION_TYPE_FOLLOWED_YOU =1;
	public final static int NOTIFICATION_TYPE_COMMENTED_ON = 2;
	
    /**
     * Creates a review with its author details, message, date and rating
     */
    public Review(long reviewID, long userID, String username, String profileImageUrl, String message, String date, int rating) {
        this.reviewID = reviewID;
        this.userID = userID;
        this.username = username;
        this.profileImageUrl = profileImageUrl;
        this.message = message;
        this.date = date;
        this.rating = rating;
    }
    
    public String getDate() {
    	return date;
    }
    
    public long getReviewID() {
    	return reviewID;
    }
    
    public long getUserID() {
    	return userID;
    }
    
    public int getRating() {
    	return rating;
    }
    
    public String getUsername(){
        return username;
    }
    
    public String getProfileImageUrl(){
        return profileImageUrl;
    }
    
    public String getMessage(){
    	return message;
    }

    public void setReviewID(long reviewID) {
		this.reviewID = reviewID;
	}
    
    public void setUserID(long userID) {
		this.userID = userID;
	}
    
    public void setUsername(String username) {
		this.username = username;
	}
    
    public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}
    
    public void setMessage(String message) {
		this.message = message;
	}

    public void setDate(String date) {
		this.date = date;
	}

}
