/*
 * Shows an article's images in a swipeable full-screen pager with a caption and a share action.
 * Callers set the static imagesStr, eventTitle and showPagination before starting it.
 * setArticleImages parses imagesStr into the static articleImages list and sizes the pager adapter
 * from it. Each ImageItemFragment page then reads its image from that list by index, and the
 * static actionBar, to load the picture and toggle its caption. The share menu sends the current
 * page's URL as plain text.
 */
package ke.co.nationalbank.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class ArticleImagesActivity extends AppCompatActivity {

	private ImagesAdapter imagesAdapter;

	/**
	 * Both delimiters are regular expressions passed to String.split; "|" is escaped because it is
	 * a regex metacharacter. "a/|x.jpg#b/|y.jpg" yields two images, the first with path "a/" and
	 * file "x.jpg".
	 */
	public static String IMAGES_DELIMITER = "#";
	public static String IMAGE_PARTS_DELIMITER = "\\|";
    public static String imagesStr = "";
	public static String previewImageUrl = "";
	public static String eventTitle = "";
	public static boolean showPagination = true;

	private ViewPager imagesPager;
	private int downSampleImageWidth = 300;
    private MyApplication app;
    /**
     * Static so the static nested page fragments can read whether the action bar is showing.
     */
    private static ActionBar actionBar;
	/**
	 * Static and shared with the page fragments; setArticleImages clears and refills it, and each
	 * page reads its entry by position.
	 */
	private static ArrayList<ArticleImage> articleImages = new ArrayList<>();
	private AppConfigs appConfigs;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setStatusBarColor takes effect only while the window draws system bar backgrounds, so
		// the flag is added first.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// change the status bar color
		getWindow().setStatusBarColor(getResources().getColor(android.R.color.black));

		app = (MyApplication)getApplication();

		appConfigs = UserUtils.initializeAppConfigs(this);

		setContentView(R.layout.destination_images);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("");

		downSampleImageWidth = this.getResources().getInteger(R.integer.down_sample_inline_image_width_news_slider);

		imagesPager = (ViewPager) findViewById(R.id.images_pager);

		setArticleImages();
	}

	public void setArticleImages() {
		articleImages.clear();

		// An empty imagesStr splits into one empty piece, giving a single image whose URL is "".
		// Its page then skips loading.
		String[] imagesStrs = imagesStr.split(IMAGES_DELIMITER);
		for (String imageStr : imagesStrs) {
			String[] imageStrParts = imageStr.split(IMAGE_PARTS_DELIMITER);
			String path = "";
			String fileName = "";

			// The length checks cover pieces without a "|": such a piece yields only a path, and
			// fileName stays "".
			if (imageStrParts.length > 0) {
				path = imageStrParts[0];
			}

			if (imageStrParts.length > 1) {
				fileName = imageStrParts[1];
			}
			articleImages.add(new ArticleImage(path, fileName));
		}

		// The page count is fixed at parse time. Changing imagesStr later has no effect until this
		// method runs again.
		imagesAdapter = new ImagesAdapter(getSupportFragmentManager(), articleImages.size());
		imagesPager.setAdapter(imagesAdapter);

	}

    @Override
    public void onResume() {
        super.onResume();

        if (app == null) {
            app = (MyApplication)getApplication();
        }
    }

	private void shareCurrentImage() {
		// The current pager index matches the list index because the pages are built from this
		// same list.
		ArticleImage articleImage = articleImages.get(imagesPager.getCurrentItem());
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			intent.putExtra(Intent.EXTRA_SUBJECT, "");
			intent.putExtra(Intent.EXTRA_TEXT, articleImage.getUrl());
			startActivity(Intent.createChooser(intent, "Share Image"));
		}
		catch(Exception ex) {
			Toast.makeText(this, "Sorry, an error occurred", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * A pager page showing a single article image.
	 */
	public static class ImageItemFragment extends Fragment {
		/**
		 * Argument key under which the page index is stored.
		 */
		private static final String NEWS_DATA_EXTRA = "pos";

		private ImageView imageView;
		private ProgressBar progressBar;
		private TextView txtDesc;
		private int position;
		
		static ImageItemFragment newInstance(int newsItemPos) {
			ImageItemFragment f = new ImageItemFragment();

			// Supply index input as an argument.
			Bundle args = new Bundle();
			args.putInt(NEWS_DATA_EXTRA, newsItemPos);
			f.setArguments(args);

			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Defaults to -1 when the fragment has no arguments.
			position = getArguments() != null ? getArguments().getInt(NEWS_DATA_EXTRA) : -1;
			
		}
	  
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
			ViewGroup moview = (ViewGroup) inflater.inflate(R.layout.offer_item_layout, root, false);

			imageView = (ImageView)moview.findViewById(R.id.image);
			txtDesc = (TextView)moview.findViewById(R.id.description);
			progressBar = (ProgressBar)moview.findViewById(R.id.progressBar);

			return moview;
		}


	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);

	        // Depends on setArticleImages having filled the static list before the pager creates
	        // this page.
	        final ArticleImage articleImage = articleImages.get(position);

	        boolean networkOn = Utils.isOnline(getActivity());
	        txtDesc.setText(eventTitle);
	        // Loads through Picasso only when online and the URL is non-empty. The progress bar is
	        // hidden in every case.
	        if (networkOn && !articleImage.getUrl().equals("")) {
	        	com.squareup.picasso.Picasso.get().load(articleImage.getUrl()).into(imageView);
	        }
	        progressBar.setVisibility(View.GONE);

			// The caption first follows the action bar's visibility, and a tap on the image sets
			// it to the opposite of that visibility. The showPagination check below runs last, so
			// it decides the caption's state when the page is created.
			if (actionBar != null) {
				if (actionBar.isShowing()) {
					txtDesc.setVisibility(View.VISIBLE);
				}
				else {
					txtDesc.setVisibility(View.GONE);
				}
			}

	        imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (actionBar != null) {
						if (actionBar.isShowing()) {
							txtDesc.setVisibility(View.GONE);
						}
						else {
							txtDesc.setVisibility(View.VISIBLE);
						}
					}
				}
			});

			if (showPagination)
				txtDesc.setVisibility(View.VISIBLE);
			else
				txtDesc.setVisibility(View.GONE);

	    }

	}

	/**
	 * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position; mSize is
	 * fixed at construction.
	 */
	public static class ImagesAdapter extends FragmentPagerAdapter {
		private final int mSize;

		public ImagesAdapter(FragmentManager fm, int nbFragmentInPager) {
			super(fm);
			mSize = nbFragmentInPager;
		}

		@Override
		public Fragment getItem(int position) {

			return ImageItemFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return mSize;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.article_image_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();

		// The Up button simply finishes, returning to whatever screen started this one.
		if (id == android.R.id.home) {
			finish();

			return true;
		}
		else if (id == R.id.menu_item_share) {
			shareCurrentImage();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
