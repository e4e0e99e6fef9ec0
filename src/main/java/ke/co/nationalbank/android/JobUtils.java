/*
 * Holds display labels and category codes for job listings, plus a lookup from a numeric category
 * id to its code. Labels and codes pair up by name suffix.
 */
package ke.co.nationalbank.android;

public class JobUtils {


    /**
     * Human-readable labels, each matching the code below with the same suffix.
     */
    public static final String JOBS_LABEL = "Jobs";
    public static final String JOBS_LABEL_LATEST = "Latest Jobs";
    public static final String JOBS_LABEL_ADMIN = "Administration";
    public static final String JOBS_LABEL_MANAGEMENT = "Management";
    public static final String JOBS_LABEL_SALES = "Sales/ Marketing";
    public static final String JOBS_LABEL_FINANCE = "Finance/ Accounting";
    public static final String JOBS_LABEL_IT = "IT/ Computers";
    public static final String JOBS_LABEL_ENGINEERING = "Engineering";
    public static final String JOBS_LABEL_TOURISM = "Tourism/ Hospitality";
    public static final String JOBS_LABEL_LEGAL = "Legal";
    public static final String JOBS_LABEL_INSURANCE = "Insurance";

    /**
     * Codes returned by determineJobCategory; LATEST also serves as the fallback.
     */
    public static final String JOBS_CATEGORY_LATEST = "LATEST";
    public static final String JOBS_CATEGORY_ADMIN = "ADMIN";
    public static final String JOBS_CATEGORY_MANAGEMENT = "MANAGEMENT";
    public static final String JOBS_CATEGORY_SALES = "SALES";
    public static final String JOBS_CATEGORY_FINANCE = "FINANCE";
    public static final String JOBS_CATEGORY_IT = "IT";
    public static final String JOBS_CATEGORY_ENGINEERING = "ENGINEERING";
    public static final String JOBS_CATEGORY_TOURISM = "TOURISM";
    public static final String JOBS_CATEGORY_LEGAL = "LEGAL";
    public static final String JOBS_CATEGORY_INSURANCE = "INSURANCE";



    /**
     * Ids 1 through 9 map in order to ADMIN, MANAGEMENT, SALES, FINANCE, IT, ENGINEERING, TOURISM,
     * LEGAL and INSURANCE. Any other value, including 0, negatives or 10 and above, falls through
     * to LATEST. For example, 5 gives "IT" and 12 gives "LATEST".
     */
    public static String determineJobCategory(int jobCategory){
        return jobCategory == 1 ? JOBS_CATEGORY_ADMIN :
                (jobCategory == 2 ? JOBS_CATEGORY_MANAGEMENT :
                        (jobCategory == 3 ? JOBS_CATEGORY_SALES :
                                (jobCategory == 4 ? JOBS_CATEGORY_FINANCE :
                                        (jobCategory == 5 ? JOBS_CATEGORY_IT :
                                                (jobCategory == 6 ? JOBS_CATEGORY_ENGINEERING :
                                                        (jobCategory == 7 ? JOBS_CATEGORY_TOURISM :
                                                                (jobCategory == 8 ? JOBS_CATEGORY_LEGAL :
                                                                        (jobCategory == 9 ? JOBS_CATEGORY_INSURANCE : JOBS_CATEGORY_LATEST))))))));
    }
}
