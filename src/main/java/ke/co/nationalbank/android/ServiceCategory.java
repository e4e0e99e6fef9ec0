/*
 * Holds one service category as an id, a title, a summary and two drawable resource ids, all set
 * in the constructor and read only through getters. Static constants give ids, summaries and
 * titles for five categories, plus active and inactive images for three of them.
 */
package ke.co.nationalbank.android;

public class ServiceCategory {
	
	/**
	 * The suffixes pair the constants across the groups below; for example id 2 goes with summary
	 * "loans" and title "BORROW".
	 */
	public static int
	SERVICE_CATEGORY_ID_LIPA					=	1,
	SERVICE_CATEGORY_ID_LOANS				=	2,
	SERVICE_CATEGORY_ID_SAVE					=	3,
	SERVICE_CATEGORY_ID_TRANSFER			=	4,
	SERVICE_CATEGORY_ID_WITHDRAW			=	5;
	
	public static String
	SERVICE_CATEGORY_SUMMARY_LIPA	=	"lipa",
	SERVICE_CATEGORY_SUMMARY_LOANS	=	"loans",
	SERVICE_CATEGORY_SUMMARY_SAVE		=	"save",
	SERVICE_CATEGORY_SUMMARY_TRANSFER	=	"transfer",
	SERVICE_CATEGORY_SUMMARY_WITHDRAW	=	"withdraw";
	
	public static String
	SERVICE_CATEGORY_TITLE_LIPA			=	"PAY",
	SERVICE_CATEGORY_TITLE_LOANS			=	"BORROW",
	SERVICE_CATEGORY_TITLE_SAVE			=	"SAVE",
	SERVICE_CATEGORY_TITLE_TRANSFER			=	"TRANSFER",
	SERVICE_CATEGORY_TITLE_WITHDRAW			=	"WITHDRAW";

	/**
	 * Only LIPA, LOANS and SAVE have image constants, one active and one inactive each.
	 */
	public static int
	SERVICE_CATEGORY_IMAGE_ACTIVE_LIPA			=	R.drawable.service_tab_lipa_active_alt,
	SERVICE_CATEGORY_IMAGE_ACTIVE_LOANS			=	R.drawable.service_tab_loans_active_alt,
	SERVICE_CATEGORY_IMAGE_ACTIVE_SAVE			=	R.drawable.service_tab_save_active_alt,
	SERVICE_CATEGORY_IMAGE_INACTIVE_LIPA		=	R.drawable.service_tab_lipa_inactive,
	SERVICE_CATEGORY_IMAGE_INACTIVE_LOANS		=	R.drawable.service_tab_loans_inactive,
	SERVICE_CATEGORY_IMAGE_INACTIVE_SAVE		=	R.drawable.service_tab_save_inactive;

	private int id;
	private String title, summary;
	private int image1, image2;
	
	/**
	 * Stores the values as given, with no validation of ids or resource ids.
	 */
	public ServiceCategory(int id, String title, String summary, int image1, int image2) {
		this.id = id;
		this.title = title;
		this.summary = summary;
		this.image1 = image1;
		this.image2 = image2;
	}
		

	public int getId() {
		return id;
	}


	public int getImage1() {
		return image1;
	}

	public int getImage2() {
		return image2;
	}

	public String getSummary() {
		return summary;
	}

	public String getTitle() {
		return title;
	}

}
