/*
 * Pairs a color value with a chart drawable resource ID, both set only in the constructor and read
 * through getters.
 */
package ke.co.nationalbank.android;

public class SpendingTrackerChartColors {
	
	private int color;
	private int chartDrawable;
	
	public SpendingTrackerChartColors(int color , int chartDrawable){
		this.color = color;
		this.chartDrawable = chartDrawable;
	}

	public int getChartDrawable() {
		return chartDrawable;
	}

	public int getColor() {
		return color;
	}
}
