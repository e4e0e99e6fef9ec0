package ke.co.nationalbank.android;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Calendar;

/**
 * Keeps a date field in the form dd/mm/yyyy while the user types: only digits are kept (eight at
 * most) and the slashes are put in as the digits come. Once the date is complete, a day, month or
 * year out of range is brought to the nearest valid value (year 1900 to this year, day within the
 * month). Attaches itself to the field it is given.
 */
public class DateInputMask implements TextWatcher {

	private static final int MIN_YEAR = 1900;

	private final EditText input;
	private String current = "";

	public DateInputMask(EditText input) {
		this.input = input;
		this.input.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String text = s.toString();
		if (text.equals(current)) {
			return;
		}

		String digits = text.replaceAll("[^\\d]", "");
		String currentDigits = current.replaceAll("[^\\d]", "");

		// Deleting a slash removes the digit in front of it, so backspace always moves on.
		if (before > count && digits.equals(currentDigits) && digits.length() > 0) {
			digits = digits.substring(0, digits.length() - 1);
		}

		if (digits.length() > 8) {
			digits = digits.substring(0, 8);
		}

		if (digits.length() == 8) {
			digits = validDate(digits);
		}

		StringBuilder formatted = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i == 2 || i == 4) {
				formatted.append('/');
			}
			formatted.append(digits.charAt(i));
		}

		current = formatted.toString();
		input.setText(current);
		input.setSelection(current.length());
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	private static String validDate(String digits) {
		int day = Integer.parseInt(digits.substring(0, 2));
		int month = Integer.parseInt(digits.substring(2, 4));
		int year = Integer.parseInt(digits.substring(4, 8));

		Calendar calendar = Calendar.getInstance();
		int thisYear = calendar.get(Calendar.YEAR);

		month = Math.max(1, Math.min(month, 12));
		year = Math.max(MIN_YEAR, Math.min(year, thisYear));

		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		day = Math.max(1, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));

		return String.format("%02d%02d%04d", day, month, year);
	}
}
