/*
 * Holds one comment as six strings: its id, the author's profile id, name and image URL, the
 * message text and a date. All are set once by the constructor and only read through getters, with
 * no checks, so a null argument comes back as null.
 */
package ke.co.nationalbank.android;

public class EventComment {
    private String commentID;
    private String profileID;
    private String profileName;
    private String profileImageUrl;
    
    private String message;
    private String date;
    
    public EventComment(String commentID, String profileID, String profileName, String profileImageUrl, String message, String date) {
        this.commentID = commentID;
        this.profileID = profileID;
        this.profileName = profileName;
        this.profileImageUrl = profileImageUrl;
        this.message = message;
        this.date = date;
    }

    public String getCommentID() {
        return commentID;
    }

    public String getDate() {
        return date;
    }
    
    public String getMessage() {
        return message;
    }
    
    public String getProfileID() {
        return profileID;
    }
    
    public String getProfileImageUrl() {
        return profileImageUrl;
    }
    
    public String getProfileName() {
        return profileName;
    }
}
