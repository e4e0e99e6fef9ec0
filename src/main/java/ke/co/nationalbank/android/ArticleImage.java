package ke.co.nationalbank.android;

/**
 * Has no fields or methods. It is used only as the element type of the image list.
 */
public class ArticleImage {

}
