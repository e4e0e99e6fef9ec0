/*
 * Renders one page of a three-page teaser, selected by the position given to create(). create()
 * stores the position in the arguments Bundle and onCreate reads it back. onCreateView looks up
 * the text views, image, background and three indicator dots. onActivityCreated then fills the
 * page by position: 0 and 1 each have their own image, text and colours, and every other value
 * gets the third page. The dot matching the page is highlighted with the orange drawable and the
 * other two get the grey one.
 */
package ke.co.nationalbank.android;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class TeaserFragment extends Fragment 
{
	/**
	 * Bundle key under which create() stores the page position.
	 */
	public static final String ARG_FRAGMENT_POSITION = "FRAGMENTPOSITION";
	/**
	 * 0 selects the budget page and 1 the goods page. Any other value, including negative or
	 * larger numbers, selects the loan page.
	 */
	protected int fragmentPosition;

	private String title;
	private String title1;
	private String summary;
	
	private int imageResourceID;
	private ImageView imageView;
	private TextView txt1;
	private TextView txt2;
	private TextView txt3;
	private TextView txt4;
	private Typeface tf;
	private Typeface tf2;
	private Typeface tf3;
	private RelativeLayout layoutTeaser;
	/**
	 * The three page-indicator dots; each page highlights the dot at its own index.
	 */
	LinearLayout dot1;
	LinearLayout dot2;
	LinearLayout dot3;
	
	public TeaserFragment(){}
	
	/**
	 * The position goes through setArguments, which the framework restores when it recreates the
	 * fragment.
	 */
	public static TeaserFragment create(int fragmentPosition)
	{
		TeaserFragment tFragment = new TeaserFragment();
		
		Bundle args = new Bundle();
		args.putInt(ARG_FRAGMENT_POSITION,fragmentPosition);
		tFragment.setArguments(args);
		
		return tFragment;
	}
	
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Relies on the fragment having been built through create(); the public no-argument
		// constructor leaves no arguments to read.
		this.fragmentPosition = getArguments().getInt(ARG_FRAGMENT_POSITION);

	}//end onCreate()
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// hf_teaser_layout_two must define txt1 to txt4, dot1 to dot3, img and back_teaser,
		// because onActivityCreated uses all of them without null checks.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.hf_teaser_layout_two,container,false);
		this.txt1 = (TextView) rootView.findViewById(R.id.txt1);
		this.txt2 = (TextView) rootView.findViewById(R.id.txt2);
		this.txt3 = (TextView) rootView.findViewById(R.id.txt3);
		this.txt4 = (TextView) rootView.findViewById(R.id.txt4);
		
		this.dot1 = (LinearLayout) rootView.findViewById(R.id.dot1);
		this.dot2 = (LinearLayout) rootView.findViewById(R.id.dot2);
		this.dot3 = (LinearLayout) rootView.findViewById(R.id.dot3);
		
		this.imageView = (ImageView) rootView.findViewById(R.id.img);
		
		this.layoutTeaser = (RelativeLayout) rootView.findViewById(R.id.back_teaser);
		
		return rootView;
	}//end onCreateView()
	
	@Override public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		this.tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Light.ttf");
	    this.tf2 = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf");
	    this.tf3 = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Medium.ttf");
	    
	    // First page: the budget teaser, with the first dot highlighted.
	    if(this.fragmentPosition == 0)
		{
			this.imageResourceID = R.drawable.nat_budget;
			this.title = "CREATE"; 
			this.title1 = "CREATE BUDGET";
			this.summary = "Create Budget and track\n your spending easily.\nWe got you sorted";
			this.txt1.setTextColor(getActivity().getResources().getColor(R.color.theme_color_22));
			this.txt2.setTextColor(getActivity().getResources().getColor(R.color.color_white));
			
			this.txt3.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_color_22));
			this.txt4.setTextColor(getActivity().getResources().getColor(R.color.color_white));
			
			this.dot1.setBackgroundResource(R.drawable.rounded_orange);
			this.dot2.setBackgroundResource(R.drawable.rounded_grey);
			this.dot3.setBackgroundResource(R.drawable.rounded_grey);
			this.layoutTeaser.setBackgroundResource(R.color.darker_shade_tint);
		}//end if
		else if(this.fragmentPosition == 1)
		{
			// Second page: the goods teaser, with the middle dot highlighted.
			this.imageResourceID = R.drawable.nat_goods;
			this.title = "BUY"; 
			this.title1 = "GOODS";
			this.summary = "Pay for your goods\ndirectly from your account.\nWe got you sorted";
			this.txt1.setTextColor(getActivity().getResources().getColor(R.color.darker_shade_tint));
			this.txt2.setTextColor(getActivity().getResources().getColor(R.color.color_white));
			
			this.txt3.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_color_5));
			this.txt4.setTextColor(getActivity().getResources().getColor(R.color.theme_color_5));
			this.layoutTeaser.setBackgroundResource(R.color.red_tint);
			
			this.dot1.setBackgroundResource(R.drawable.rounded_grey);
			this.dot2.setBackgroundResource(R.drawable.rounded_orange);
			this.dot3.setBackgroundResource(R.drawable.rounded_grey);
		}//end elseif
		else 
		{
			// Fallback page for any position other than 0 or 1: the loan teaser, with the last dot
			// highlighted.
			this.imageResourceID = R.drawable.nat_loans;
			this.title = "PROCURE"; 
			this.title1 = "LOAN";
			this.summary = "Apply for a loan\nDirectly from your phone.\nYour future is our priority";
			this.txt1.setTextColor(getActivity().getResources().getColor(R.color.darker_shade_tint));
			this.txt2.setTextColor(getActivity().getResources().getColor(R.color.color_white));
			
			this.txt3.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_color_5));
			this.txt4.setTextColor(getActivity().getResources().getColor(R.color.theme_color_5));
			this.layoutTeaser.setBackgroundResource(R.color.blue_tint);
			
			this.dot1.setBackgroundResource(R.drawable.rounded_grey);
			this.dot2.setBackgroundResource(R.drawable.rounded_grey);
			this.dot3.setBackgroundResource(R.drawable.rounded_orange);
		}//end else
		
		// Every page gets the light typeface on its title, subtitle and summary. txt3 only
		// receives a background colour.
		this.txt1.setTypeface(this.tf);
		this.txt2.setTypeface(this.tf);
		this.txt4.setTypeface(this.tf);
		
		this.txt1.setPadding(0,0,0,0);
		this.txt3.setPadding(0,0,0,0);
		this.txt4.setPadding(0,0,0,0);
		
		// Adds 0.65 em of extra space between letters in both title lines.
		this.txt1.setLetterSpacing(0.65f);
		this.txt2.setLetterSpacing(0.65f);
		
	    // The values chosen in the branches are applied here, so all three pages share the same
	    // binding code.
	    this.imageView.setImageResource(this.imageResourceID);
	    this.txt1.setText(this.title);
	    this.txt2.setText(this.title1);
	    this.txt4.setText(this.summary);
		
	}//end onActivityCreated()

}
