package ke.co.nationalbank.android;

import java.util.Objects;

/**
 * One alert pushed to the device, kept in the alert inbox (stored as JSON with Gson, so plain
 * fields only). Two alerts are the same alert when title, summary, url and date all match.
 */
public class AlertEvent {

	private String title;
	private String summary;
	private String url;
	private String date;

	public AlertEvent(String title, String summary, String url, String date) {
		this.title = title;
		this.summary = summary;
		this.url = url;
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getUrl() {
		return url;
	}

	public String getDate() {
		return date;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof AlertEvent))
			return false;
		AlertEvent other = (AlertEvent) o;
		return Objects.equals(title, other.title) && Objects.equals(summary, other.summary)
				&& Objects.equals(url, other.url) && Objects.equals(date, other.date);
	}

	@Override
	public int hashCode() {
		return Objects.hash(title, summary, url, date);
	}
}
