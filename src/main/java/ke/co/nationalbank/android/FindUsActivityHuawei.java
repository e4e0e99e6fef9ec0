/*
 * Declares a public class with no fields, constructors or methods.
 */
package ke.co.nationalbank.android;

public class FindUsActivityHuawei {}
