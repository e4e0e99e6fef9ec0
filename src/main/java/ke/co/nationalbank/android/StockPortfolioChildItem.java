/*
 * Holds an id and a title for one child row of a portfolio group; the title is trimmed, so a null
 * title throws NullPointerException.
 */
package ke.co.nationalbank.android;

public class StockPortfolioChildItem {

	public static int ID_STOCK_PORTFOLIO_CHILD_ITEM = 1;

	private int id;

	private String title;

	public StockPortfolioChildItem(int id, String title) {
		this.id = id;
		this.title = title.trim();
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
