/*
 * Describes one selectable spending period: an ID, a display label and a position, plus a total
 * expense that starts at zero and is set later. The ID constants are what SpendingFragment
 * compares its period ID against; the label constants hold the matching display text.
 */
package ke.co.nationalbank.android;

public class SpendingPeriod {
	//constants
	public static final int PERIOD_ID_THIS_MONTH = 1;
	public static final int PERIOD_ID_LAST_MONTH = 2;
	/**
	 * SpendingFragment has no branch of its own for this ID; it takes the branch that sums every
	 * month present.
	 */
	public static final int PERIOD_ID_LAST_3_MONTHS = 3;
	
	public static final String PERIOD_LABEL_THIS_MONTH = "This month";
	public static final String PERIOD_LABEL_LAST_MONTH = "Last month";
	public static final String PERIOD_LABEL_LAST_3_MONTHS = "Three Months";
	
	//member variables
	private long periodID;
	private String periodLabel;
	
	private int position;
	
	/**
	 * Not set by the constructor; SpendingFragment writes it through setTotalExpense after summing
	 * a period.
	 */
	private double totalExpense;
	
	public SpendingPeriod(long periodID , String periodLabel, int position){
		this.periodID = periodID;
		this.periodLabel = periodLabel;
		this.position = position;
	}

	public long getPeriodID() {
		return periodID;
	}

	public void setPeriodID(long periodID) {
		this.periodID = periodID;
	}

	public String getPeriodLabel() {
		return periodLabel;
	}

	public void setPeriodLabel(String periodLabel) {
		this.periodLabel = periodLabel;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public double getTotalExpense() {
		return totalExpense;
	}

	public void setTotalExpense(double totalExpense) {
		this.totalExpense = totalExpense;
	}	
	
	
}
