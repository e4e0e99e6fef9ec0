package ke.co.nationalbank.android;

/**
 * One image of an article's gallery: the path and file name ArticleImagesActivity splits out of
 * its images string; together they make the image's address.
 */
public class ArticleImage {

    private final String path;
    private final String fileName;

    public ArticleImage(String path, String fileName) {
        this.path = path;
        this.fileName = fileName;
    }

    public String getUrl() {
        return path + fileName;
    }
}
