/*
 * An empty AppCompatActivity that adds nothing to its base class.
 */
package ke.co.nationalbank.android;

import androidx.appcompat.app.AppCompatActivity;

public class TeaserActivity extends AppCompatActivity 
{
	

}
