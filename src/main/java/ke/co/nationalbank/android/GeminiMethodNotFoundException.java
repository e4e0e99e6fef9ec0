/*
 * A checked exception that carries only a message, passed straight to Exception.
 */
package ke.co.nationalbank.android;

public class GeminiMethodNotFoundException extends Exception
{
    private static final long serialVersionUID = -996812356902545308L;

    public GeminiMethodNotFoundException(String info)
    {
        super(info);
    }
}
