/*
 * Holds one stock record. The identity, price and dated gain fields are fixed by the constructor.
 * Portfolio details such as cost per share, share count, portfolio id and trade date are filled in
 * later through setters. A selection flag and a list of child items are also kept. Stock does not
 * override equals, so list lookups on it match only the same instance.
 */
package ke.co.nationalbank.android;

import java.util.ArrayList;

public class Stock{

	private double value;
	private double gain;
	private double percentageGain;
	private String date;
	/**
	 * Starts empty rather than null, so callers get a string even when no trade date was ever set.
	 */
	private String tradeDate = "";
	private long stockID;
	private String stockCode;
	private String stockName;
	private double costPerShare;
	private long numberShares;
	private long stockPortfolioID;
	
	private boolean selected;
	/**
	 * Starts as an empty list. setChildItems replaces the list reference rather than adding to it.
	 */
	private ArrayList<StockPortfolioChildItem> childItems = new ArrayList<StockPortfolioChildItem>();
		
	public Stock(long stockID, String stockCode, String stockName, double value, 
			double gain, double percentageGain, String date) {
		this.stockID = stockID;
		this.stockCode = stockCode;
		this.stockName = stockName;
		this.value = value;
		this.gain = gain;
		this.percentageGain = percentageGain;	
		this.date = date;
		// Each new stock starts unselected.
		selected = false;		
	}	

	public ArrayList<StockPortfolioChildItem> getChildItems() {
		return childItems;
	}

	public double getCostPerShare() {
		return costPerShare;
	}

	public String getDate() {
		return date;
	}

	public double getGain() {
		return gain;
	}

	public long getNumberShares() {
		return numberShares;
	}

	public double getPercentageGain() {
		return percentageGain;
	}

	public String getStockCode() {
		return stockCode;
	}

	public long getStockID() {
		return stockID;
	}

	public String getStockName() {
		return stockName;
	}

	public long getStockPortfolioID() {
		return stockPortfolioID;
	}

	public String getTradeDate() {
		return tradeDate;
	}

	public double getValue() {
		return value;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setChildItems(ArrayList<StockPortfolioChildItem> childItems) {
		this.childItems = childItems;
	}

	public void setCostPerShare(double costPerShare) {
		this.costPerShare = costPerShare;
	}

	public void setNumberShares(long numberShares) {
		this.numberShares = numberShares;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setStockPortfolioID(long stockPortfolioID) {
		this.stockPortfolioID = stockPortfolioID;
	}

	public void setTradeDate(String tradeDate) {
		this.tradeDate = tradeDate;
	}
	
	

}
