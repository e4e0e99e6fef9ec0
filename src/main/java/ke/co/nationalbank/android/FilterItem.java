package ke.co.nationalbank.android;

/**
 * One choice inside a deals Filter group: a category or vendor (id 0 is the "any" choice), or,
 * in the price group, a price bound (the second item's price is the top of the price range).
 */
public class FilterItem {

	private int id;
	private String name;
	private long price;

	public FilterItem(int id, String name, long price) {
		this.id = id;
		this.name = name;
		this.price = price;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getPrice() {
		return price;
	}
}
