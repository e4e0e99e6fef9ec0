/*
 * Immutable loan summary with an id, title, summary and image address, set once in the constructor
 * and read through getters.
 */
package ke.co.nationalbank.android;

public class Loan {

    private int loanID;
    private String title;
    private String summary;
    private String imageUrl;



    public Loan(int loanID, String title, String summary, String imageUrl){
        this.loanID = loanID;
        this.title = title;
        this.summary = summary;
        this.imageUrl =  imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getLoanID() {
        return loanID;
    }

    public String getSummmary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }
}
