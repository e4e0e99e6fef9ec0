/*
 * Holds one featured entry: an id, a numeric type, a title, an image file name, a link with its
 * label and a video URL, set once and then only read.
 */
package ke.co.nationalbank.android;

public class FeaturedItem {
	private int featuredItemID;
	private int type;
	private String title;
	private String imageFileName;
	private String link;
	private String linkLabel;
    private String videoUrl;
	public static int TYPE_IMAGE = 1;
	public static int TYPE_VIDEO = 2;
	
	public FeaturedItem(int featuredItemID, int type, String title, String imageFileName, String link, String linkLabel, String videoUrl) {				
        this.featuredItemID = featuredItemID;
		this.type = type;
		// Trimming means a null title throws NullPointerException; TYPE_IMAGE (1) and TYPE_VIDEO
		// (2) name type values, but any int is accepted.
		this.title = title.trim();
		this.imageFileName = imageFileName;
		this.link = link;
		this.linkLabel = linkLabel;
        this.videoUrl = videoUrl;
	}
	
	public int getFeaturedItemID() {
		return featuredItemID;
	}
	
	public String getImageFileName() {
		return imageFileName;
	}
	
	public String getLink() {
		return link;
	}
	
	public String getLinkLabel() {
		return linkLabel;
	}
	
	public String getTitle() {
		return title;
	}
	
	public int getType() {
		return type;
	}
    
    public String getVideoUrl() {
        return videoUrl;
    }
}
