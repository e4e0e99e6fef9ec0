/*
 * Holds one school payment entry: the school's id, name, account number, logo and account label,
 * the student's registration number and name, a phone number and an alert setting. The constructor
 * trims every text value, so a null argument throws NullPointerException, while the setters store
 * values exactly as given. The invoice id and amount are not constructor arguments; they start at
 * 0 and change only through their setters.
 */
package ke.co.nationalbank.android;

/**
 * 
 * Model class to store data about a School bill address used in a 
 * payment
 *
 */
public class School {
	/**
	 * Public, static and not final; this class itself never reads them.
	 */
	public static String RECIPIENT_DEFAULT_NAME_ACCOUNT_NUMBER = "Account";
	public static String RECIPIENT_DEFAULT_NAME_BILL_REF = "Account";
	public static int RECIPIENT_TYPE_ACCOUNT_NUMBER = 1;
	public static int RECIPIENT_TYPE_USER_BILLER_ACCOUNT = 2;
	
	/**
	 * invoiceID starts at 0 and is set only through setInvoiceID.
	 */
	private long schoolId, invoiceID;
	private String schoolName = "", schoolAccountNo = "", schoolLogo = "", 
	studentRegNo = "", studentName = "", schoolAccountLabel="", msisdn = "";
	/**
	 * Stored as the integer passed in, with no range check.
	 */
	private int sendAlert;
	/**
	 * Starts at 0.0 until setAmount is called.
	 */
	private double amount;
	
    /**
     * Creates a school account entry; all text values are trimmed
     */
    public School(long schoolId, String schoolName, String schoolAccountNo, 
    		String schoolLogo, 
    		String schoolAccountLabel, String msisdn, int sendAlert,
    		String studentRegNo, String studentName) {
    	
        this.schoolId = schoolId;
        // trim drops leading and trailing spaces, e.g. " Alpha Academy " becomes "Alpha Academy".
        this.schoolName = schoolName.trim();
        this.schoolAccountNo = schoolAccountNo.trim();
        this.schoolLogo = schoolLogo.trim();
        this.studentRegNo = studentRegNo.trim();
        this.studentName = studentName.trim();
        this.schoolAccountLabel = schoolAccountLabel.trim();
        this.msisdn = msisdn.trim();
        this.sendAlert = sendAlert;
    }

	public double getAmount() {
		return amount;
	}

	public long getInvoiceID() {
		return invoiceID;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public String getSchoolAccountLabel() {
		return schoolAccountLabel;
	}

	public String getSchoolAccountNo() {
		return schoolAccountNo;
	}

	public long getSchoolId() {
		return schoolId;
	}

	public String getSchoolLogo() {
		return schoolLogo;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public int getSendAlert() {
		return sendAlert;
	}

	public String getStudentName() {
		return studentName;
	}
	
	public String getStudentRegNo() {
		return studentRegNo;
	}
	
	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setInvoiceID(long invoiceID) {
		this.invoiceID = invoiceID;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	/**
	 * Unlike the constructor, the setters do not trim, so spaces passed here are kept.
	 */
	public void setSchoolAccountNo(String schoolAccountNo) {
		this.schoolAccountNo = schoolAccountNo;
	}
	
	public void setSchoolId(long schoolId) {
		this.schoolId = schoolId;
	}

	public void setSchoolLogo(String schoolLogo) {
		this.schoolLogo = schoolLogo;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public void setStudentRegNo(String studentRegNo) {
		this.studentRegNo = studentRegNo;
	}
}
