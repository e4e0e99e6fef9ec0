/*
 * Data holder pairing a date string with a list of Datstatement entries, exposed through getters
 * and setters with no checks.
 */
package ke.co.nationalbank.android;

import java.util.ArrayList;

public class Statement
{
    String date;
    ArrayList<Datstatement> arrayList;

    public ArrayList<Datstatement> getArrayList() {
        return arrayList;
    }

    public String getDate() {
        return date;
    }

    public void setArrayList(ArrayList<Datstatement> arrayList) {
        this.arrayList = arrayList;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
