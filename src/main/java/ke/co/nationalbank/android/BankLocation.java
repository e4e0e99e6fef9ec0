package ke.co.nationalbank.android;

/**
 * A branch, ATM or agent as the server lists it (fields "1".."9" of a location reply). The TYPE_*
 * values are both the type of a location and the kind of list asked of the server.
 */
public class BankLocation {

	/** Every kind of location. */
	public static final int TYPE_ALL = 0;
	public static final int TYPE_BRANCHES = 1;
	public static final int TYPE_ATMS = 2;
	public static final int TYPE_AGENTS = 3;
	/** Locations matching a search keyword. */
	public static final int TYPE_SEARCH = 4;
	/** The locations nearest to the given position, for the home card. */
	public static final int TYPE_NEAREST_BANK_LOCATION = 5;

	/** A list position that no location has: nothing selected. */
	public static final int NO_BANK_LOCATION_SELECTED_POSITION = -1;

	private long id;
	private int type;
	private String name;
	private String location;
	private double latitude;
	private double longitude;
	private String phoneNumber;
	private String emailAddress;
	private String physicalAddress;

	public BankLocation(long id, int type, String name, String location, double latitude,
			double longitude, String phoneNumber, String emailAddress, String physicalAddress) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.location = location;
		this.latitude = latitude;
		this.longitude = longitude;
		this.phoneNumber = phoneNumber;
		this.emailAddress = emailAddress;
		this.physicalAddress = physicalAddress;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getLocation() {
		return location;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}
}
