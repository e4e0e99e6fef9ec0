/*
 * Keeps recent search queries for suggestions under AUTHORITY in query-only mode; the authority
 * must match the provider's declared one.
 */
package ke.co.nationalbank.android;

import android.content.SearchRecentSuggestionsProvider;

public class RenlelixSuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.evlenor.luBankRenlelixAppNat.RenlelixSuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public RenlelixSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
