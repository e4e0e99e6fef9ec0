package ke.co.nationalbank.android;

/**
 * A service area a biller account belongs to, picked from the area spinner of the bill screens.
 * Type 0 marks the placeholder row at the top of the list (no area chosen); real areas have any
 * other type.
 */
public class Area {

	private int type;
	private String code;
	private String name;

	public Area(int type, String code, String name) {
		this.type = type;
		this.code = code;
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
