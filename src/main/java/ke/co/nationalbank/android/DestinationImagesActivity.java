/*
 * Shows the current mortgage's images as a swipeable pager with one page per image. onCreate reads
 * a comma-separated image string from DestinationDetailsActivity.currentMortgage, and
 * setDestinationImages turns it into a static URL list and builds an adapter sized to that list.
 * Each page fragment later reads its URL from the same static list by position, so the list must
 * be filled before any page is created. A page loads its image with Picasso only while online and
 * always shows an "index/total" caption.
 */
package ke.co.nationalbank.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DestinationImagesActivity extends AppCompatActivity {

	/**
	 * Static so that the static nested fragment class can read it; each setDestinationImages call
	 * clears it and refills it.
	 */
	private static ArrayList<String> destinationImages = new ArrayList<>();
	private ViewPager imagesPager;
	private ImagesAdapter imagesAdapter;
	private int downSampleImageWidth = 300;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.destination_images);

		downSampleImageWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);
		imagesPager = findViewById(R.id.images_pager);

		Mortgage mortgage = DestinationDetailsActivity.currentMortgage;
		// The mortgage comes from a static field that must already be set before this activity
		// starts.
		setDestinationImages(mortgage.getImages());
	}

	public void setDestinationImages(String imagesStr) {
		destinationImages.clear();
		// Blank entries are dropped, but kept entries are not trimmed: "a.jpg, ,b.jpg" gives
		// "a.jpg" and "b.jpg", while "a.jpg, b.jpg" keeps " b.jpg" with its leading space.
		String[] imagesArray = imagesStr.split(",");
		for (String imageURL : imagesArray) {
			if (imageURL != null && !imageURL.trim().equals("")) {
				destinationImages.add(imageURL);
			}
		}
		// The page count is fixed when the adapter is built, so an empty string gives zero pages.
		imagesAdapter = new ImagesAdapter(getSupportFragmentManager(), destinationImages.size());
		imagesPager.setAdapter(imagesAdapter);
	}

	public static class ImagesAdapter extends FragmentPagerAdapter {
		private final int mSize;

		public ImagesAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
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

	public static class ImageItemFragment extends Fragment {
		private static final String NEWS_DATA_EXTRA = "pos";
		private ImageView imageView;
		private TextView txtDesc;
		private int position;

		static ImageItemFragment newInstance(int i) {
			final ImageItemFragment f = new ImageItemFragment();
			final Bundle args = new Bundle();
			args.putInt(NEWS_DATA_EXTRA, i);
			f.setArguments(args);
			return f;
		}

		public ImageItemFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The value is -1 only when the fragment has no arguments; newInstance always sets
			// them.
			position = getArguments() != null ? getArguments().getInt(NEWS_DATA_EXTRA) : -1;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.destination_full_image, container, false);
			imageView = rootView.findViewById(R.id.image);
			txtDesc = rootView.findViewById(R.id.description);
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// This runs after onCreateView, so imageView and txtDesc are already bound; position
			// indexes the shared static list.
			final String imageURL = destinationImages.get(position);

			if (Utils.isOnline(getActivity()) && !imageURL.equals("")) {
				Picasso.get().load(imageURL).into(imageView);
			}

			// Positions are zero-based, so position 0 of 3 images shows "1/3".
			txtDesc.setText(((position) + 1) + "/" + destinationImages.size());
		}

	}
}
