/*
 * Holds shared numeric ids, display names, section ids, list positions and layout ids used to tag
 * content, together with a value type that carries one category's id, section, name, type, order,
 * pager position, image resource and layout. The constants are public static but not final, so any
 * caller can reassign them for the whole process. An instance is mostly fixed at construction;
 * only the id, last event id, pager position, search criteria and status have setters.
 */
package ke.co.nationalbank.android;

public class Category {
    public static int CATEGORY_ID_NEWS =1;
    public static int CATEGORY_ID_BUSINESS =2;
    public static int CATEGORY_ID_LIFESTYLE=3;
    public static int CATEGORY_ID_SPORTS=4;
    public static int CATEGORY_ID_DIASPORA=5;
    public static int CATEGORY_ID_COURSES =330;
    public static int CATEGORY_ID_PROPERTY_TRENDS=51;

    public static int CATEGORY_ID_FACEBOOK=201;
    public static int CATEGORY_ID_TWITTER=202;

    public static int CATEGORY_ID_CLASSIFIEDS=1001;


    public static int CATEGORY_ID_SEARCH_NEWS=101;
    public static int CATEGORY_ID_FETCH_NEWS_ARTICLE=102;
    public static int CATEGORY_ID_VIDEOS =103;


    /**
     * These two values differ from every category id above, so a fetch-all or weekly request
     * cannot be mistaken for a single category.
     */
    public static int CATEGORY_ID_FETCH_ALL_NEWS=500005;
    public static int CATEGORY_ID_FETCH_WEEKLY=700007;

	/**
	 * Names are not unique: CATEGORY_NAME_FETCH_NEWS_ARTICLE is also "News", so compare ids rather
	 * than names to tell categories apart.
	 */
	public static String CATEGORY_NAME_NEWS ="News";
	public static String CATEGORY_NAME_BUSINESS ="Business";
	public static String CATEGORY_NAME_LIFESTYLE="Lifestyle";
	public static String CATEGORY_NAME_SPORTS="Sports";
	public static String CATEGORY_NAME_DIASPORA="World";

	public static String CATEGORY_NAME_WEEKLY_STORY="Weekly";
    public static String CATEGORY_NAME_PROPERTY_TRENDS="Property Trends";

    public static String CATEGORY_NAME_FACEBOOK="Facebook";
    public static String CATEGORY_NAME_TWITTER="Twitter";

    public static String CATEGORY_NAME_SEARCH_NEWS="Search Results";
    public static String CATEGORY_NAME_FETCH_NEWS_ARTICLE="News";
    public static String CATEGORY_NAME_VIDEOS="Videos";


    public static int CONTENT_CATEGORY_TYPE=1;
    public static int HEADER_CATEGORY_TYPE=2;

    /**
     * Section ids identify a section, while the SECTION_POS_ values give a position. News has id 1
     * and position 1, but alerts has id 6 and position 5, so one set cannot stand in for the
     * other.
     */
    public static int SECTION_ID_NEWS=1;
    public static int SECTION_ID_LISTEN_LIVE=2;
    public static String SECTION_NAME_LISTEN_LIVE ="LISTEN LIVE";
    public static int SECTION_POS_LISTEN_LIVE = 0;
    public static int SECTION_ID_REPORT_NEWS=3;
    public static String SECTION_NAME_REPORT_NEWS ="REPORT NEWS";
    public static int SECTION_ID_JOBS=4;
    public static String SECTION_NAME_JOBS = "JOBS";


    public static int SECTION_POS_NEWS=1;
    public static String SECTION_NAME_NEWS="NEWS";

    public static int SECTION_ID_VIDEOS =5;
    public static String SECTION_NAME_VIDEOS="VIDEOS";

    public static int SECTION_ID_ALERTS=6;
    public static String SECTION_NAME_ALERTS="ALERTS";

    /**
     * These ids start at 101 and so share numbers with CATEGORY_ID_SEARCH_NEWS and the values
     * after it; they are distinct only among section ids.
     */
    public static int SECTION_ID_FEATURED =101;
    public static int SECTION_ID_SAVED= 102;
    public static int SECTION_ID_SETTINGS =103;
    public static int SECTION_ID_FEEDBACK =104;
    public static int SECTION_ID_PROFILE =105;

    public static String SECTION_NAME_SAVED= "SAVED";

    public static String SECTION_NAME_FEEDBACK= "SEND FEEDBACK";
    public static String SECTION_NAME_PROFILE= "PROFILE";

    public static int PROFILE_CATEGORY_INDICATOR =100001;


    public static int SECTION_POS_ALERTS=5;

    public static int SECTION_POS_REPORT_NEWS=6;

    public static int SECTION_POS_SETTINGS=7;
    public static String SECTION_NAME_SETTINGS="CUSTOMIZE";

    public static int LAYOUT_ID_1=1;
    public static int LAYOUT_ID_2=2;
    public static int LAYOUT_ID_3=3;

	/**
	 * A comma-separated list whose entries match the first five category ids, NEWS through
	 * DIASPORA.
	 */
	public static String DEFAULT_MYHEADLINES="1,2,3,4,5";

    private int categoryID;
    private String categoryName;
    private int sectionID;
    private long lastEventID;
    private int type;
    private int order;
    private int pagerPosition;
    private int imageResourceID;
    private int layoutID;
    private String searchCriteria="";

    //Status used for performing operations on categories
    private int status;

    /**
     * The arguments run id, section id, then name, which differs from the field order; because the
     * first two are both int, swapping them still compiles. lastEventID and status start at 0, and
     * searchCriteria keeps its empty default.
     */
    public Category(int categoryID, int sectionID, String categoryName, int type, int order, int pagerPosition, int imageResourceID, int layoutID) {
        this.categoryID = categoryID;
        this.categoryName = categoryName;
        this.sectionID = sectionID;
        this.lastEventID = 0;
        this.type = type;
        this.order=order;
        this.pagerPosition =pagerPosition;
        this.imageResourceID=imageResourceID;
        this.layoutID = layoutID;
        this.status =0;
    }
	public int getCategoryID() {
		return categoryID;
	}
    public String getCategoryName() {
        return categoryName;
    }

    public int getImageResourceID() {
        return imageResourceID;
    }

    public long getLastEventID() {
        return lastEventID;
    }

    public int getLayoutID() {
        return layoutID;
    }

    public int getOrder() {
        return order;
    }

    public int getPagerPosition() {
		return pagerPosition;
	}

    public String getSearchCriteria() {
        return searchCriteria;
    }
    public int getSectionID() {
        return sectionID;
    }
    public int getStatus() {
        return status;
    }
    public int getType() {
        return type;
    }
	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}
    public void setLastEventID(long lastEventID) {
        this.lastEventID = lastEventID;
    }

    public void setPagerPosition(int pagerPosition) {
		this.pagerPosition = pagerPosition;
	}
    public void setSearchCriteria(String searchCriteria) {
        this.searchCriteria = searchCriteria;
    }
    public void setStatus(int status) {
        this.status = status;
    }
}
