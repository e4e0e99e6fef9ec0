/*
 * Holds two user property names, "product" and "country", and the display-style values each can
 * take.
 */
package com.renlelix.analytics;

public class UserProperties {
    /**
     * "product" is also a user event parameter key, but here it names a user property.
     */
    public static final String USER_PROPERTY_NAME_PRODUCT = "product";
    public static final String USER_PROPERTY_NAME_COUNTRY = "country";

    public static final String USER_PROPERTY_VALUE_PRODUCT_MOBI = "MOBI Customers";
    public static final String USER_PROPERTY_VALUE_PRODUCT_MK = "KCB M-PESA Customers";

    /**
     * The country values are full phrases with spaces and capitals, one per country, not codes.
     */
    public static final String USER_PROPERTY_VALUE_COUNTRY_RWANDA= "Rwanda Installs";
    public static final String USER_PROPERTY_VALUE_COUNTRY_KENYA= "Kenya Installs";
    public static final String USER_PROPERTY_VALUE_COUNTRY_BURUNDI= "Burundi Installs";
    public static final String USER_PROPERTY_VALUE_COUNTRY_UGANDA= "Uganda Installs";
    public static final String USER_PROPERTY_VALUE_COUNTRY_TANZANIA= "Tanzania Installs";

}
