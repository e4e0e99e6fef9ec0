/*
 * Holds one tariff row: a service name and its charge text, plus an optional numeric value and a
 * type code meant to match TARIFF_TYPE_FIXED or TARIFF_TYPE_PERCENTAGE.
 */
package ke.co.nationalbank.android;

public class Tariff {
    private String service;
    private String charge;

    private double value;
    private int type;

    public final static int TARIFF_TYPE_FIXED = 1;
    public final static int TARIFF_TYPE_PERCENTAGE = 2;

    /**
     * This constructor leaves value at 0.0 and type at 0, and 0 matches neither type constant.
     */
    public Tariff(String service, String charge) {
        this.service = service;
        this.charge = charge;
    }

    public Tariff(String service, String charge, double value, int type) {
        this.service = service;
        this.charge = charge;
        this.value = value;
        this.type = type;
    }

    public String getCharge() {
        return charge;
    }

    public String getService() {
        return service;
    }

    public int getType() {
        return type;
    }

    public double getValue() {
        return value;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
