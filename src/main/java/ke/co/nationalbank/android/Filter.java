/*
 * Groups FilterItem entries under a display name and a type that FilterAdapter compares with the
 * three constants. The item list starts empty and getItems returns it directly, so callers fill it
 * in place.
 */
package ke.co.nationalbank.android;

import java.util.ArrayList;

public class Filter {
	private String name;
	private int type;
	private ArrayList<FilterItem> items;
	public static int FILTER_TYPE_CATEGORIES = 1;
	public static int FILTER_TYPE_VENDORS = 2;
	public static int FILTER_TYPE_PRICE = 3;
	
	public Filter(String name, int type) {
		this.items = new ArrayList<FilterItem>();
		this.name = name;
		this.type = type;
	}
	
	public ArrayList<FilterItem> getItems() {
		return items;
	}
	
	public String getName() {
		return name;
	}
	
	public int getType() {
		return type;
	}
}
