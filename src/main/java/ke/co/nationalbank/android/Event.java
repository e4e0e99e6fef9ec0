/*
 * Data holder for a news or social feed item: ids, category, text fields, dates, and social state
 * such as likes, retweets, comments and loading. Equality and hashing use only categoryID and
 * eventID. getDate picks a date formatter by category. The two full constructors differ only in
 * dateSaved and favoriteID, which default to "NONE" and 0 in the shorter one.
 */
package ke.co.nationalbank.android;

import java.util.ArrayList;

public class Event {
	/**
	 * Initialised empty so that an item built with any constructor never has a null comment list.
	 */
	protected ArrayList<EventComment> commentsList = new ArrayList<EventComment>();
	protected ArrayList<String> replyToList = new ArrayList<String>();
	protected String profileName = "";
	protected String profileImageUrl = "";
	protected String socialNetworkEventID = "";
	protected String twitterScreenName = "";
	protected boolean likedFlag = false;
	protected boolean retweetedFlag = false;
	protected int twitterRetweetCount = 0;
	protected boolean articleReadFlag = false;
	protected boolean loadingFlag = false;
	/**
	 * Defaults to 0 until setEventType is called.
	 */
	private int eventType;
	private String tag = "";

	protected long eventID;
	protected int categoryID;
	protected String categoryName;
	protected String title;
	protected String date;
	protected String rawDate;
	protected String summary;
	protected String description;
	protected String imageFileName;
	protected String link;
	protected String rssSource;
	protected String dateSaved;
	protected long favoriteID;

	public Event(long ID, int categoryID, final String categoryName, final String title, String date, final String summary,
			final String description, final String imageFileName, final String link, final String rawOrder,
			final String rssSource) {

		this.eventID = ID;
		this.categoryID = categoryID;
		this.categoryName = categoryName;
		
		// The title is trimmed here, so a null title throws a NullPointerException.
		this.title = title.trim();
		this.date = date;
		this.rawDate = rawOrder;
		this.summary = summary;
		this.description = description;
		this.imageFileName = imageFileName;
		this.link = link;
		this.rssSource = rssSource;

		// "NONE" serves as the saved date of an item that has not been saved.
		this.dateSaved = "NONE";
		this.favoriteID = 0;
	}

	public Event(long ID, int categoryID, String categoryName, final String title, String date, final String summary,
			final String description, final String imageFileName, final String link, final String rawOrder,
			final String rssSource, final String dateSaved, final int favoriteID) {

		this.eventID = ID;
		this.categoryID = categoryID;
		this.categoryName = categoryName;
		this.title = title.trim();
		this.date = date;
		this.rawDate = rawOrder;
		this.summary = summary;
		this.description = description;
		this.imageFileName = imageFileName;
		this.link = link;
		this.rssSource = rssSource;
		this.dateSaved = dateSaved;
		this.favoriteID = favoriteID;
	}

	/**
	 * Leaves every field without an initializer null or zero.
	 */
	public Event() {
	}

	public String getDate() {
		// Facebook and Twitter dates each get their own formatter; every other category uses the
		// general one.
		if (categoryID == Category.CATEGORY_ID_FACEBOOK) {
			return Utils.formatFacebookDate(date);
		} else if (categoryID == Category.CATEGORY_ID_TWITTER) {
			return Utils.formatTwitterDate(date);
		} else {
                    return Utils.formatDate(date);
                }
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		// Compares exact classes, so a subclass instance never equals a plain Event even when both
		// ids match.
		if (getClass() != o.getClass())
			return false;
		Event other = (Event) o;
		if (categoryID != other.categoryID)
			return false;
		return eventID == other.eventID;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal items hash alike; categoryID 2 with eventID
		// 5 gives 31*2+5 = 67, and the shift folds the high 32 bits of the long in.
		return 31 * categoryID + (int) (eventID ^ (eventID >>> 32));
	}

	public boolean articleRead() {
		return articleReadFlag;
	}

	public int getCategoryID() {
		return categoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getDateSaved() {
		return dateSaved;
	}

	public String getDescription() {
		return description;
	}

	public long getEventID() {
		return eventID;
	}

	public int getEventType() {
		return eventType;
	}

	public long getFavoriteID() {
		return favoriteID;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public String getLink() {
		return link;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public String getProfileName() {
		return profileName;
	}

	public String getRawDate() {
		return rawDate;
	}

	public String getRssSource() {
		return rssSource;
	}

	public String getSocialNetworkEventID() {
		return socialNetworkEventID;
	}

	public String getSummary() {
		return summary;
	}

	public String getTag() {
		return tag;
	}

	public String getTitle() {
		return title;
	}

	public String getTwitterScreenName() {
		return twitterScreenName;
	}

	public boolean liked() {
		return likedFlag;
	}

	public boolean loading() {
		return loadingFlag;
	}

	public boolean retweeted() {
		return retweetedFlag;
	}

	/**
	 * Changing categoryID changes equals and hashCode, so don't call this while the item is a key
	 * in a hash collection.
	 */
	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through here.
	 */
	public void setCommentsList(ArrayList<EventComment> list) {
		commentsList = list;
	}

	public void setDateSaved(String dateSaved) {
		this.dateSaved = dateSaved;
	}

	/**
	 * Takes an int, so ids beyond the int range can only be set through a constructor; this also
	 * changes equals and hashCode.
	 */
	public void setEventID(int eventID) {
		this.eventID = eventID;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public void setFavoriteID(long favoriteID) {
		this.favoriteID = favoriteID;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public void setLikedFlag(boolean likedFlag) {
		this.likedFlag = likedFlag;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setLoading(boolean loading) {
		this.loadingFlag = loading;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public void setRawDate(String rawDate) {
		this.rawDate = rawDate;
	}

	public void setSocialNetworkEventID(String oID) {
		socialNetworkEventID = oID;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Unlike the constructors, this does not trim the title.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public void setTwitterScreenName(String twitterScreenName) {
		this.twitterScreenName = twitterScreenName;
	}

}
