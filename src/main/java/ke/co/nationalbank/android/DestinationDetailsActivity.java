/*
 * Shows the single property listing held in the static currentMortgage. The layout is a reviews
 * list with a header that contains an auto-advancing image pager, the description, location and
 * price, rating widgets and links to call, share, email, the loan calculator and a map screen.
 * onCreate needs currentMortgage set beforehand and finishes at once without it. Otherwise it
 * builds the header through addListHeader, which fills the static destinationImages list.
 * ImagesAdapter's page count and each ImageItemFragment's URL lookup both read that list. onResume
 * starts a Handler loop that turns pages and onPause stops it.
 */
package ke.co.nationalbank.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DestinationDetailsActivity extends AppCompatActivity {

    /**
     * Must be non-null when onCreate runs, or the activity closes immediately; being static, it is
     * shared by every instance and outlives each one.
     */
    public static Mortgage currentMortgage;

    private ViewPager imagesPager;
    private ImagesAdapter imagesAdapter;
    /**
     * Static so the static nested ImageItemFragment can read URLs by position;
     * setDestinationImages rebuilds it, so a second instance of this activity would overwrite the
     * first one's images.
     */
    private static ArrayList<String> destinationImages = new ArrayList<>();
    /**
     * Milliseconds between automatic page turns: 10000 ms is 10 seconds.
     */
    private static final int SLIDESHOW_IMAGE_DURATION = 10000;

    private TextView txtDesc;
    private TextView txtLocation;
    private TextView txtNumReviews;
    private TextView txtCalculateMortgage;
    private TextView txtTotalRating;

    private AlertDialog dialog;
    private AlertDialog descriptionDialog;

    private ListView lstReviews;
    private ArrayList<Review> reviewsList = new ArrayList<>();
    private Typeface tf, tf2;
    /**
     * Default width only; onCreate overwrites this and commentUserImageWidth from integer
     * resources.
     */
    private int downSampleImageWidth = 300;
    private int commentUserImageWidth = 80;

    private TextView bar_1;
    private TextView bar_2;
    private TextView bar_3;
    private TextView bar_4;
    private TextView bar_5;

    private RatingBar totalRatingBar;

    private LinearLayout linkEmail;
    private LinearLayout linkShare;
    private LinearLayout linkCall;
    private Context context;
    private ActionBar actionBar;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout drawerFragment;

    private LinearLayout layoutAddReview;
    private LinearLayout layoutBoxReviews;
    private LinearLayout layoutMyReview;
    private LinearLayout layoutCalculateMortgage;
    private ImageView imgMyReviewProfileImage;
    private TextView txtMyReviewUsername;
    private TextView txtMyReviewDesc;
    private TextView txtMyReviewDate;
    private TextView linkEditReview;
    private TextView linkDeleteReview;
    private ProgressBar editProgressBar;

    private RatingBar ratingBarMyRating;
    private RatingBar linkRatingBar;

    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

    private static final int REVIEWS_LOADER_ID = 1;
    private String videoCommentMsg;
    private ImageButton linkSend;
    private EditText txtComment;
    private AlertDialog editReviewDialog;

    private float userRating;
    private Review thisUserReview;
    private ImageView imgPlay;
    private TextView txtLinkText;

    /**
     * Fade length in milliseconds used by addImageTransition.
     */
    private static final int FADE_IN_TIME = 200;

    /**
     * Built in onCreate as a US-locale formatter with comma grouping and used by setLocationInfo,
     * so a price of 12500000 prints as 12,500,000.
     */
    private DecimalFormat formatter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView leaves every view unbound; when finish is called inside
        // onCreate the platform goes straight to onDestroy, skipping onResume and onPause.
        if (currentMortgage == null) {
            finish();
            return;
        }

        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws system bar backgrounds, so the
        // flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.client_default_color_darker));
        setContentView(R.layout.destination_details);
        // The symbols object returned by getDecimalFormatSymbols is a copy, so it has to be set
        // back for the comma separator to apply.
        formatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);

        // Kept so the anonymous listeners below can start activities and show toasts.
        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(currentMortgage.getTitle());

        downSampleImageWidth = getResources().getInteger(R.integer.down_sample_headline_image_width);
        commentUserImageWidth = getResources().getInteger(R.integer.comment_user_image_width);
        // Both typefaces must load before addListHeader, which applies them to the description and
        // location views.
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        tf2 = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

        lstReviews = (ListView) findViewById(R.id.reviews_list);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerFragment = (RelativeLayout) findViewById(R.id.map_fragment_holder);
        // The adapter shares the reviewsList object, which starts empty, so only the header shows
        // until reviews are added.
        ReviewsAdapter reviewsAdapter = new ReviewsAdapter(this, reviewsList);

        mDrawerLayout.requestTransparentRegion(mDrawerLayout);
        // Built once and held in the dialog field; its OK button just dismisses it.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialog = dialogBuilder.create();
        dialog.setTitle("Error");
        dialog.setMessage("There was an error while saving review. Please try again");

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The header is added before setAdapter, an order that older platform versions require for
        // ListView headers.
        addListHeader();
        lstReviews.setAdapter(reviewsAdapter);

        // Sends one screen-view hit per creation of the activity.
        sendGoogleAnalyticsReport();
    }

    /**
     * Gets the app tracker from the application object, which is cast to MyApplication, names the
     * screen and sends a view hit.
     */
    private void sendGoogleAnalyticsReport() {
        Tracker mTracker = ((MyApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
        mTracker.setScreenName("Property Detail Screen");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Inflates the header, binds its views, wires the action links, fills the images, description
     * and location, and attaches the header to the list. Inflating with a null parent lets the
     * ListView supply layout params when the header is added.
     */
    private void addListHeader() {

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headView = layoutInflater.inflate(R.layout.destination_details_header, null, false);

        layoutBoxReviews = (LinearLayout) headView.findViewById(R.id.box_reviews);
        layoutMyReview = (LinearLayout) headView.findViewById(R.id.my_review_holder);
        layoutAddReview = (LinearLayout) headView.findViewById(R.id.add_review_holder);
        layoutCalculateMortgage = (LinearLayout) headView.findViewById(R.id.calculate_mortgage_loan_holder);

        imgMyReviewProfileImage = (ImageView) headView.findViewById(R.id.my_review_profile_image);
        txtMyReviewUsername = (TextView) headView.findViewById(R.id.my_review_profile_user_name);
        txtMyReviewDesc = (TextView) headView.findViewById(R.id.my_review_message);
        txtMyReviewDate = (TextView) headView.findViewById(R.id.my_review_date);
        linkEditReview = (TextView) headView.findViewById(R.id.link_edit_my_review);
        linkDeleteReview = (TextView) headView.findViewById(R.id.link_delete_my_review);
        linkRatingBar = (RatingBar) headView.findViewById(R.id.rating_bar_link);
        ratingBarMyRating = (RatingBar) headView.findViewById(R.id.my_rating);
        txtCalculateMortgage = (TextView) headView.findViewById(R.id.calculate_mortgage_loan_text);

        // One dialog with only a Cancel button, shared by the add-review area and the rating bar
        // below.
        final AlertDialog registerDialog = new AlertDialog.Builder(context).create();

        registerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                registerDialog.dismiss();
            }
        });
        layoutAddReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerDialog.show();
            }
        });

        layoutCalculateMortgage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price travels to the calculator as a string through a static field, so it
                // must be set before the calculator screen starts.
                CalculatorFragment.loanAmount = String.valueOf(currentMortgage.getPrice());
                displayLoanCalculatorActivity();
            }
        });

        // Returning true consumes every touch, so the bar never changes its own rating; only the
        // finger lift opens the dialog.
        linkRatingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    registerDialog.show();
                }
                return true;
            }
        });

        // The pager must be bound before setDestinationImages, which sets an adapter on it.
        imagesPager = (ViewPager) headView.findViewById(R.id.images_pager);
        imgPlay = (ImageView) headView.findViewById(R.id.play_video);
        setDestinationImages(currentMortgage.getImages());

        // The play overlay is hidden whatever the listing holds.
        imgPlay.setVisibility(View.GONE);

        imagesPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent ii = new Intent(DestinationDetailsActivity.this, DestinationImagesActivity.class);
                startActivity(ii);
            }
        });

        linkEmail = (LinearLayout) headView.findViewById(R.id.link_email);
        linkShare = (LinearLayout) headView.findViewById(R.id.link_share);
        linkCall = (LinearLayout) headView.findViewById(R.id.link_call);

        linkCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    // ACTION_CALL dials directly and needs the call-phone permission; any
                    // exception, including a refused permission or a missing handler, ends in the
                    // toast.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + currentMortgage.getPhoneNumber()));
                    context.startActivity(callIntent);

                } catch (Exception e) {
                    Toast.makeText(context, "Sorry an error occurred ", Toast.LENGTH_LONG).show();
                }

            }
        });

        linkShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception from building or starting the share chooser is reported with a
                    // toast instead of closing the screen.
                    shareEvent(currentMortgage.getLink(), currentMortgage.getTitle());
                } catch (Exception e) {
                    Toast.makeText(context, "Sorry an error occurred while opening that link", Toast.LENGTH_LONG).show();
                }

            }
        });

        linkEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    // Exceptions thrown by sendEmail, such as no matching activity, land in the
                    // catch below.
                    sendEmail();

                } catch (Exception e) {
                    Toast.makeText(context, "A problem occurred while trying invoke the email app", Toast.LENGTH_LONG).show();
                }

            }
        });

        bar_1 = (TextView) headView.findViewById(R.id.one_rating);
        bar_2 = (TextView) headView.findViewById(R.id.two_rating);
        bar_3 = (TextView) headView.findViewById(R.id.three_rating);
        bar_4 = (TextView) headView.findViewById(R.id.four_rating);
        bar_5 = (TextView) headView.findViewById(R.id.five_rating);
        txtNumReviews = (TextView) headView.findViewById(R.id.num_reviews);
        txtTotalRating = (TextView) headView.findViewById(R.id.total_rating_text);
        totalRatingBar = (RatingBar) headView.findViewById(R.id.total_rating_bar);
        txtDesc = (TextView) headView.findViewById(R.id.description);
        txtLocation = (TextView) headView.findViewById(R.id.location);

        txtDesc.setTypeface(tf);

        // Shown only when the text is non-null, non-empty and not the literal word null; otherwise
        // the view is removed from layout. Html.fromHtml renders any markup in it.
        if (currentMortgage.getDescription() != null &&
                !currentMortgage.getDescription().equals("") &&
                !currentMortgage.getDescription().equals("null")) {

            txtDesc.setVisibility(View.VISIBLE);
            txtDesc.setText(Html.fromHtml(currentMortgage.getDescription()));

        } else {
            txtDesc.setVisibility(View.GONE);
        }

        // This replaces the regular font set above, so the light face is what shows; the 1.6
        // multiplier widens line spacing.
        txtDesc.setTypeface(tf2);
        txtDesc.setLineSpacing(0.0f, 1.6f);
        txtLocation.setTypeface(tf);

        txtDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Relies on formatter, which onCreate creates before calling addListHeader.
        setLocationInfo();
        // Added last, after every header view has been filled.
        lstReviews.addHeaderView(headView);
    }


    /**
     * Starts the calculator screen with no extras; the header click sets
     * CalculatorFragment.loanAmount before calling this.
     */
    public void displayLoanCalculatorActivity() {
        Intent ii = new Intent(this, MortgageLoanCalculatorActivity.class);
        startActivity(ii);
    }

    /**
     * Combines location, currency and formatted price, for example Town, KES and 2500000 give
     * "Town - KES 2,500,000".
     */
    private void setLocationInfo() {
        txtLocation.setText(currentMortgage.getLocation() + " - " + currentMortgage.getCurrency() + " " +
                formatter.format(currentMortgage.getPrice()));
    }

    public void openLink() {
        // No catch here, so when no app handles the link the exception reaches the caller.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentMortgage.getLink())));
    }

    /**
     * The subject falls back to an empty string when the title is null or empty. The
     * message/rfc822 type narrows the chooser to email apps, and exceptions go to the caller.
     */
    public void sendEmail() {

        String emailSubject = "";

        if (currentMortgage.getTitle() != null &&
                !currentMortgage.getTitle().equals("")) {
            emailSubject = currentMortgage.getTitle();
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{currentMortgage.getEmail()});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "Hi, \n\nEmail sent via the NBK Mobile App - https://play.google.com/store/apps/details?id=ke.co.nationalbank.android");

        intent.setType("message/rfc822");

        startActivity(Intent.createChooser(intent, "Choose an Email client :"));
    }

    /**
     * Splits a comma-separated URL string and keeps entries that are not blank. For example
     * "a.jpg, ,b.jpg" gives "a.jpg" and "b.jpg", with the middle entry dropped and the kept ones
     * left untrimmed. A null string throws NullPointerException at split.
     */
    public void setDestinationImages(String images) {
        // Clearing first keeps repeated calls from appending to earlier images.
        destinationImages.clear();
        String[] imagesArray = images.split(",");

        for (String image : imagesArray) {
            if (image != null && !image.trim().equals("")) {
                destinationImages.add(image);
            }
        }

        // The page count is fixed at the size right now; later changes to the list do not change
        // the adapter's count.
        imagesAdapter = new ImagesAdapter(getSupportFragmentManager(), destinationImages.size());
        imagesPager.setAdapter(imagesAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // In list navigation mode the selection goes back to the first item each time the screen
        // resumes.
        if (actionBar != null && actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
            actionBar.setSelectedNavigationItem(0);
        }

        // The first page turn happens 10 seconds after each resume, and each run reposts itself
        // after that.
        handler.postDelayed(runnable, SLIDESHOW_IMAGE_DURATION);
    }

    /**
     * Created when the activity is constructed on the main thread, so the runnable runs on the UI
     * thread and may touch the pager.
     */
    private Handler handler = new Handler();
    /**
     * Moves to the next page and wraps to the first. With 3 images on page 2, newItem becomes 3,
     * which is at least 3, so it resets to 0. With no images the pager stays on 0.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            final int currentItem = imagesPager.getCurrentItem();
            int newItem = currentItem + 1;

            if (newItem >= destinationImages.size()) {
                newItem = 0;
            }
            imagesPager.setCurrentItem(newItem, true);  // true = smooth animated scrolling

            // repeat this again after SLIDESHOW_IMAGE_DURATION milliseconds
            handler.postDelayed(this, SLIDESHOW_IMAGE_DURATION);
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // Removing the pending post breaks the self-reposting chain, so no page turns happen while
        // paused and onResume starts exactly one new chain.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Swaps the add-review area for the user's own review and fills its message, date and stars;
     * addListHeader must have run first so the header views exist.
     */
    public void setMyReview(Review thisUserReview) {
        this.thisUserReview = thisUserReview;
        layoutMyReview.setVisibility(View.VISIBLE);
        layoutAddReview.setVisibility(View.GONE);

        txtMyReviewDesc.setText(this.thisUserReview.getMessage());
        txtMyReviewDate.setText(this.thisUserReview.getDate());
        ratingBarMyRating.setRating(thisUserReview.getRating());
    }

    /**
     * The share text is the title, a dash, the link and a fixed suffix. The flag clears the chosen
     * activity from this task when the task is reset.
     */
    private void shareEvent(String link, String title) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, title + " - " + link + " via NBK Mobile App");
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    private void playOnlineVideo(String videoUrl) {
        try {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
            // setDataAndType replaces the data given to the constructor and adds the video type,
            // so only apps that take video match; a failed start ends in a toast.
            myIntent.setDataAndType(Uri.parse(videoUrl), "video/*");
            startActivity(myIntent);
        } catch (Exception e) {
            Toast.makeText(this, "Could not play video", Toast.LENGTH_LONG).show();
        }
    }

    private class ViewHolder {
        TextView txtMessage;
    }

    /**
     * Backed by the list handed in and uses the position as the item id. getView inflates a new
     * headline_layout_1 row on each call and does not reuse convertView.
     */
    private class ReviewsAdapter extends BaseAdapter {

        private Context context;
        private List<Review> reviews = new ArrayList<>();

        public ReviewsAdapter(Context context, List<Review> reviews) {
            this.context = context;
            // Holds the same list object as the activity, so additions to reviewsList appear after
            // notifyDataSetChanged.
            this.reviews = reviews;
        }

        @Override
        public int getCount() {
            return reviews.size();
        }

        @Override
        public Object getItem(int position) {
            return reviews.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            Review thisReview = reviews.get(position);
            View headView = layoutInflater.inflate(R.layout.headline_layout_1, parent, false);

            return headView;
        }
    }

    /**
     * Shows a dialog with the listing image, title and a years field. The monthly figure is price
     * divided by years times 12, with no interest. For example 1200000 over 10 years is 120
     * months, so 10000 per month, shown as 10,000.00.
     */
    private void calculateMortgageDialog() {
        // Builder.show creates and displays the dialog before any content, and setContentView
        // further down then replaces its whole content area.
        editReviewDialog = new AlertDialog.Builder(context).show();
        View view = getLayoutInflater()
                .inflate(R.layout.dialog_mortgage_calculator, null);

        ImageView destinationImage = (ImageView) view.findViewById(R.id.destination_image);
        EditText txtYears = (EditText) view.findViewById(R.id.years);
        TextView destinationTitle = (TextView) view.findViewById(R.id.destination_title);
        Button button = (Button) view.findViewById(R.id.calculate_button);

        destinationTitle.setText(currentMortgage.getTitle() + " - " + currentMortgage.getPrice());

        // Picasso loads the listing image into the view asynchronously.
        Picasso.get().load(currentMortgage.getImageFileName()).into(destinationImage);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (txtYears.getText().toString().equals("")) {
                    Toast.makeText(DestinationDetailsActivity.this, "Please enter the period", Toast.LENGTH_LONG).show();
                } else {
                    double months = Double.parseDouble(txtYears.getText().toString()) * 12;
                    double monthlyPayment = currentMortgage.getPrice() / months;
                    DecimalFormat df = new DecimalFormat("#,###.00");
                    String amount = df.format(monthlyPayment);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    final AlertDialog paymentReportDialog = dialogBuilder.create();
                    paymentReportDialog.setTitle("Mortgage - " + currentMortgage.getPrice());
                    paymentReportDialog.setMessage("KES " + amount + " per month for " + txtYears.getText().toString() + " years");

                    paymentReportDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            paymentReportDialog.dismiss();
                        }
                    });

                    paymentReportDialog.show();
                }
            }
        });

        editReviewDialog.setContentView(view);
        // Clearing these flags lets the years field take focus and open the soft keyboard inside
        // the dialog.
        editReviewDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        editReviewDialog.show();

    }

    /**
     * The page count is fixed at construction, and each page is a new ImageItemFragment for its
     * position. FragmentPagerAdapter keeps created fragments in the manager and reuses them by
     * position.
     */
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


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mortgage_detail_activity, menu);

        // The map item is visible only when latitude and longitude are both non-null, non-empty
        // and not the literal word null.
        if (currentMortgage.getLatitude() != null &&
                currentMortgage.getLongitude() != null &&
                !currentMortgage.getLatitude().equals("") &&
                !currentMortgage.getLatitude().equals("null") &&
                !currentMortgage.getLongitude().equals("") &&
                !currentMortgage.getLongitude().equals("null")) {

            menu.findItem(R.id.action_map).setVisible(true);
        } else {
            menu.findItem(R.id.action_map).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The Up arrow closes this screen and returns to the one below it in the back stack.
            finish();
            return true;
        } else if (id == R.id.action_map) {

            // Starts the map screen with no extras.
            Intent mapIntent = new Intent(DestinationDetailsActivity.this, MortgageDetailMapActivity.class);
            startActivity(mapIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * One pager page. Its position arrives through fragment arguments, so it survives recreation.
     * The views are built in code, and the image URL is read from the static list once the
     * activity exists.
     */
    public static class ImageItemFragment extends Fragment {

        private static final String NEWS_DATA_EXTRA = "pos";
        private int position;
        private ImageView imageView;

        static ImageItemFragment newInstance(int position) {
            ImageItemFragment pageFragment = new ImageItemFragment();
            Bundle arguments = new Bundle();
            arguments.putInt(NEWS_DATA_EXTRA, position);
            pageFragment.setArguments(arguments);
            return pageFragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // newInstance always sets arguments, so -1 only appears for a fragment created some
            // other way.
            position = getArguments() != null ? getArguments().getInt(NEWS_DATA_EXTRA) : -1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {

            LinearLayout rootView = new LinearLayout(getActivity());
            rootView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // White fills any space the cropped image leaves while it loads or when it is skipped.
            rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

            imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rootView.addView(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent ii = new Intent(getActivity(), DestinationImagesActivity.class);
                    startActivity(ii);
                }
            });

            return rootView;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Reads by position from the shared static list, so the list must still hold this
            // index when the fragment reaches this step.
            String imageUrl = destinationImages.get(position);

            // The image loads only when the device is online and the URL is non-empty; Picasso
            // fills the view asynchronously.
            if (Utils.isOnline(getActivity()) && !imageUrl.equals("")) {
                Picasso.get().load(imageUrl).into(imageView);
            }
        }

        /**
         * Fades from transparent to the drawable the view already shows over FADE_IN_TIME, which
         * is 200 ms.
         */
        public void addImageTransition() {
            TransitionDrawable backgroundTransition = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(getResources().getColor(android.R.color.transparent)),
                    imageView.getDrawable()
            });
            imageView.setImageDrawable(backgroundTransition);
            backgroundTransition.startTransition(FADE_IN_TIME);
        }
    }

}
