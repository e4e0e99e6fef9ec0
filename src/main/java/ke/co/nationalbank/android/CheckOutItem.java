package ke.co.nationalbank.android;

/**
 * Holds one checkout entry tied to a calendar event ID. After construction, only the image file
 * name can change.
 */
public class CheckOutItem {
	private long eventID;
	private String title;
	private String date, summary, description, imageFileName;

	public CheckOutItem(long calendarEventID, String title, String summary, String description,
			String imageFileName, String date) {
		this.eventID = calendarEventID;
		// The title is trimmed here once, so a null title throws a NullPointerException. The other
		// strings are stored exactly as given.
		this.title = title.trim();
		this.date = date;

		this.summary = summary;
		this.description = description;
		this.imageFileName = imageFileName;
	}

	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the eventID
	 */
	public long getEventID() {
		return eventID;
	}

	/**
	 * @return the imageFileName
	 */
	public String getImageFileName() {
		return imageFileName;
	}

	/**
	 * @return the summary
	 */
	public String getSummary() {
		return summary;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param imageFileName
	 *            the imageFileName to set
	 */
	public void setImageFileName(final String imageFileName) {
		this.imageFileName = imageFileName;
	}
}
