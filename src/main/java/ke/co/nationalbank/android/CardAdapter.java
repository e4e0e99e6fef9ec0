/*
 * Feeds saved cards into an autocomplete list. Each row shows card type, holder name, masked
 * number and card-specific colours. The filter matches typed text against a snapshot of all cards
 * taken at construction and swaps matches into the adapter's live list. When a suggestion is
 * turned back into text, the filter also reports the chosen card to CardLoadCashFragment and
 * returns a masked number for the input field. Each card is a map read with User.ACC_NUM_KEY and
 * User.ACC_NAME_KEY.
 */
package ke.co.nationalbank.android;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

public class CardAdapter extends ArrayAdapter<HashMap<String, String>> {

    /**
     * The same list the ArrayAdapter displays, so clear() and add() in publishResults change the
     * caller's list too.
     */
    private ArrayList<HashMap<String,String>> cards;

    /**
     * Full copy of the cards made at construction; filtering always searches this copy, so cards
     * removed from the shown list by an earlier filter can still match later.
     */
    private ArrayList<HashMap<String,String>> tempCards;
    private ArrayList<HashMap<String,String>> suggestions;

    private Typeface tf;

    private CardLoadCashFragment cardLoadCashFragment;

    public CardAdapter(CardLoadCashFragment cardLoadCashFragment, ArrayList<HashMap<String,String>> cards) {
        super(cardLoadCashFragment.getActivity(), android.R.layout.simple_list_item_1, cards);
        this.cards = cards;
        this.tempCards = new ArrayList<>(cards);
        // Each filter run builds a new list and hands it to publishResults as the result.
        this.suggestions = new ArrayList<>();

        this.tf = Typeface.createFromAsset(cardLoadCashFragment.getActivity().getAssets(), "fonts/Roboto-Light.ttf");

        this.cardLoadCashFragment = cardLoadCashFragment;
    }

    /**
     * Views are recycled, so every field is rewritten on each call, including background, colours
     * and fonts.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        HashMap<String,String> card = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.card_item_layout, parent, false);
        }
        // Lookup view for data population
        TextView tvTitle = (TextView) convertView.findViewById(R.id.card_title);
        TextView tvSummary = (TextView) convertView.findViewById(R.id.card_summary);

        TextView tvNumber = (TextView) convertView.findViewById(R.id.card_number);

        RelativeLayout card_image = (RelativeLayout) convertView.findViewById(R.id.card_image);

        // Both the image resources and the type name are derived from the card number alone: index
        // 0 is the background and index 2 is a colour resource for the text.
        ArrayList<Integer> cardImageResources = CardUtils.determineCardImageResources(card.get(User.ACC_NUM_KEY));
        String cardName = CardUtils.determineCardType(card.get(User.ACC_NUM_KEY));


        // Populate the data into the template view using the data object
        card_image.setBackgroundResource(cardImageResources.get(0));

        tvTitle.setTextColor(ContextCompat.getColor(getContext(), cardImageResources.get(2)));
        tvSummary.setTextColor(ContextCompat.getColor(getContext(), cardImageResources.get(2)));

        tvTitle.setText(cardName);
        tvSummary.setText(card.get(User.ACC_NAME_KEY));
        // Rows show one masked form of the number, while the selected value placed in the field
        // uses a different mask, maskCardNumberAlt.
        tvNumber.setText(Utils.maskCardNumberAlt2(card.get(User.ACC_NUM_KEY)));

        tvNumber.setTypeface(tf);
        tvTitle.setTypeface(tf);
        tvSummary.setTypeface(tf);
        // Return the completed view to render on screen
        return convertView;
    }


    @Override
    public Filter getFilter() {
        return myFilter;
    }

    /**
     * One filter instance per adapter; getFilter always hands back this same object.
     */
    Filter myFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {

            // Besides producing text, this notifies the fragment of the selected card every time a
            // result is converted, before returning the masked number.
            HashMap<String,String> cardSelected = ((HashMap<String, String>) resultValue);

            cardLoadCashFragment.onSavedCardSelected(cardSelected);

            String account = cardSelected.get(User.ACC_NUM_KEY);
            return Utils.maskCardNumberAlt(account);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            if(constraint != null) {

                // Typed text is lower-cased and stripped of spaces, e.g. "4111 11" becomes
                // "411111", which then matches any card number containing those digits.
                String filterPattern = constraint.toString().toLowerCase().replace(" ", "");
                suggestions = new ArrayList<>();

                for (HashMap<String,String> card : tempCards) {
                    String cardName = card.get(User.ACC_NAME_KEY);
                    String account_number = card.get(User.ACC_NUM_KEY);
                    String account_type = CardUtils.determineCardType(card.get(User.ACC_NUM_KEY));

                    // A card matches when the pattern occurs in its number, its holder name or its
                    // derived card type, all compared in lower case.
                    if (account_number.toLowerCase().contains(filterPattern) || cardName.toLowerCase().contains(filterPattern)
                            || account_type.toLowerCase().contains(filterPattern)) {

                        suggestions.add(card);
                    }
                }


                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint yields a result with count 0, so publishResults leaves the
                // list unchanged.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<HashMap<String,String>> filterList = (ArrayList<HashMap<String,String>>) results.values;
            // Only a non-empty result replaces the list; when nothing matches, the previous
            // suggestions stay on screen.
            if (results != null && results.count > 0) {
                // Clears the live list before the matches are added one at a time from the
                // snapshot.
                clear();
                for (HashMap<String,String> o : filterList) {
                    add(o);
                    notifyDataSetChanged();
                }
            }
        }
    };
}
