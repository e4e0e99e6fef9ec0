/*
 * Holds nine on/off display flags and three selection strings as plain mutable state, with one
 * setter and one getter for each. Every flag starts false and every string starts empty, and no
 * member reads or changes another, so calls can come in any order.
 */
package ke.co.nationalbank.android;

public class HomeCards
{

    /**
     * Short keys, one per display flag below by name; each value is a distinct string, so a new
     * key must not reuse an existing one.
     */
    public static final String KEY_SHOW_STOCKS = "ss";
    public static final String KEY_SHOW_FOREX = "sf";
    public static final String KEY_SHOW_FOREX_CALC = "sfc";
    public static final String KEY_SHOW_MAP = "sm";
    public static final String KEY_SHOW_HEADLINES = "sh";
    public static final String KEY_SHOW_MORTGAGE = "sp";
    public static final String KEY_SHOW_OFFERS = "soffers";
    public static final String KEY_SHOW_KCB_STOCK = "skcbstck";
    public static final String KEY_SHOW_DEALS = "sdeals";

    /**
     * All three delimiters are the same comma, so if myStocks, myForex or myHeadlines are split on
     * them, a single entry cannot itself contain a comma.
     */
    public static final String MYSTOCKS_DELIMITER = ",";
    public static final String MYFOREX_DELIMITER = ",";
    public static final String MYHEADLINES_DELIMITER = ",";

    /**
     * Every flag defaults to false, so a new instance answers false from each show...() getter
     * until the matching setShow...() call turns it on.
     */
    private boolean showStocksFlag = false;
    private boolean showForexFlag = false;
    private boolean showForexCalculatorFlag = false;
    private boolean showMapFlag = false;
    private boolean showHeadlinesFlag = false;
    private boolean showMortgageFlag = false;
    private boolean showOffersFlag = false;
    private boolean showKCBStockFlag = false;
    private boolean showDealsFlag = false;
    
    /**
     * These start as empty strings rather than null, so a getter on a fresh instance returns "",
     * but the setters store whatever they are given, null included.
     */
    private String myStocks = "";
    private String myForex = "";
    private String myHeadlines = "";
    
    /**
     * Keeps all field defaults; an instance is filled only through the setters.
     */
    public HomeCards()
    {
    }
    
    /**
     * @return the myForex
     */
    public String getMyForex()
    {
        return myForex;
    }

    /**
     * @return the myHeadlines
     */
    public String getMyHeadlines()
    {
        return myHeadlines;
    }

    /**
     * @return the myStocks
     */
    public String getMyStocks()
    {
        return myStocks;
    }

    /**
     * @param myForex the myForex to set
     */
    public void setMyForex(String myForex)
    {
        this.myForex = myForex;
    }

    /**
     * @param myHeadlines the myHeadlines to set
     */
    public void setMyHeadlines(String myHeadlines)
    {
        this.myHeadlines = myHeadlines;
    }

    /**
     * @param myStocks the myStocks to set
     */
    public void setMyStocks(String myStocks)
    {
        // Stored as given with no check on the delimiter format.
        this.myStocks = myStocks;
    }

    /**
     * @param showDealsFlag the showDealsFlag to set
     */
    public void setShowDeals(boolean showDealsFlag)
    {
        this.showDealsFlag = showDealsFlag;
    }

    /**
     * @param showForexFlag the showForexFlag to set
     */
    public void setShowForex(boolean showForexFlag)
    {
        this.showForexFlag = showForexFlag;
    }

    /**
     * @param showForexCalculatorFlag the showForexCalculatorFlag to set
     */
    public void setShowForexCalculator(boolean showForexCalculatorFlag)
    {
        this.showForexCalculatorFlag = showForexCalculatorFlag;
    }

    /**
     * @param showHeadlinesFlag the showHeadlinesFlag to set
     */
    public void setShowHeadlines(boolean showHeadlinesFlag)
    {
        this.showHeadlinesFlag = showHeadlinesFlag;
    }

    /**
     * @param showKCBStockFlag the showKCBStockFlag to set
     */
    public void setShowKCBStock(boolean showKCBStockFlag)
    {
        this.showKCBStockFlag = showKCBStockFlag;
    }

    /**
     * @param showMapFlag the showMapFlag to set
     */
    public void setShowMap(boolean showMapFlag)
    {
        this.showMapFlag = showMapFlag;
    }

    /**
     * @param showMortgageFlag the showMortgageFlag to set
     */
    public void setShowMortgage(boolean showMortgageFlag)
    {
        this.showMortgageFlag = showMortgageFlag;
    }

    /**
     * @param showOffersFlag the showOffersFlag to set
     */
    public void setShowOffers(boolean showOffersFlag)
    {
        this.showOffersFlag = showOffersFlag;
    }

    /**
     * @param showStocksFlag the showStocksFlag to set
     */
    public void setShowStocks(boolean showStocksFlag)
    {
        this.showStocksFlag = showStocksFlag;
    }

    /**
     * Each getter returns the flag written by the setShow... setter of the same suffix, for
     * example setShowDeals(true) makes showDeals() return true.
     */
    public boolean showDeals()
    {
        return this.showDealsFlag;
    }
    
    public boolean showForex()
    {
        return this.showForexFlag;
    }

    public boolean showForexCalculator()
    {
        return this.showForexCalculatorFlag;
    }
    
    public boolean showHeadlines()
    {
        return this.showHeadlinesFlag;
    }
    
    public boolean showKCBStock()
    {
        return this.showKCBStockFlag;
    }
    
    public boolean showMap()
    {
        return this.showMapFlag;
    }
    
    public boolean showMortgage()
    {
        return this.showMortgageFlag;
    }
    
    public boolean showOffers()
    {
        return this.showOffersFlag;
    }

    public boolean showStocks()
    {
        return this.showStocksFlag;
    }



}
