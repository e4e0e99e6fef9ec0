/*
 * Totals a list of stocks once, in the constructor: the amount paid is shares times cost per
 * share, and the current worth is shares times current value. The change and the percentage follow
 * from those two sums. Each setter overwrites one field without recomputing the others.
 */
package ke.co.nationalbank.android;

import java.util.ArrayList;

public class StockPortfolio {

	private double totalBought = 0.0;
	private double totalCurrent = 0.0;
	private double change;
	private double percentageChange;

	public StockPortfolio(ArrayList<Stock> lstStocks) {
		for (Stock stock : lstStocks) {
			totalBought += (stock.getNumberShares() * stock.getCostPerShare());
			totalCurrent += (stock.getNumberShares() * stock.getValue());
		}

		change = totalCurrent - totalBought;
		// For example, 100 shares at 10 now worth 12 give 1000 bought, 1200 current, a change of
		// 200 and 20%. An empty list gives 0/0, which is NaN.
		percentageChange = (change / totalBought) * 100;
	}

	public double getChange() {
		return change;
	}

	public double getPercentageChange() {
		return percentageChange;
	}

	public double getTotalBought() {
		return totalBought;
	}

	public double getTotalCurrent() {
		return totalCurrent;
	}

	public void setChange(double change) {
		this.change = change;
	}

	public void setPercentageChange(double percentageChange) {
		this.percentageChange = percentageChange;
	}

	public void setTotalBought(double totalBought) {
		this.totalBought = totalBought;
	}

	public void setTotalCurrent(double totalCurrent) {
		this.totalCurrent = totalCurrent;
	}

}
