/*
 * Handles incoming push payloads on the IntentService worker thread, one intent at a time, so the
 * blocking network calls and image downloads here run off the main thread. onHandleIntent copies
 * the TYPE, TITLE, MESSAGE and IMGURL extras into fields and picks a fetch method by type. Each
 * fetch method calls the server, caches the raw JSON string in the shared preferences file under
 * GCM_* keys, and then calls a push method that builds and posts the notification.
 * fetchUserBillReminders reads the type field, not its parameter, so the fields must be set before
 * dispatch. Exceptions are caught and logged, so a failed fetch posts nothing.
 */
package ke.co.nationalbank.android;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.security.Secrets;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsNotificationService extends IntentService{
	/**
	 * Every notify call uses this id, so a new alert replaces the one already shown instead of
	 * stacking beside it.
	 */
	public static final int NOTIFICATION_ID=1;
	/**
	 * Overwritten from the extras on every intent; they hold only the payload currently being
	 * handled.
	 */
	private String alertTitle,alertSummary,type,imageUrl;
	private MyApplication app;
		  
	/**
	 * The name passed to super becomes the name of the IntentService worker thread.
	 */
	public NewsNotificationService() {
	    super("NewsNotificationService");
	}
	   
	@Override
	protected void onHandleIntent(Intent intent) {
	    // The application is attached only after construction, so it is read here.
	    app = (MyApplication)getApplication();
	    // If there are no extras or no TYPE, type.equals throws; the catch below logs it and
	    // nothing is shown.
	    try{
	    	Bundle extras = intent.getExtras();
	    	type = extras.getString("TYPE");
			alertTitle = extras.getString("TITLE");
			alertSummary = extras.getString("MESSAGE");
			imageUrl = extras.getString("IMGURL");
			
			// Both digest types share one fetch, and the type is passed on so it is cached with
			// the data; a type that matches no branch does nothing.
			if(type.equals("digest") || type.equals("stockportfolio")){
				//Fetch top headline and markets and display
				this.fetchHeadlines(alertTitle, alertSummary,type);
			}else if(type.equals("productad")){
				this.fetchProductAds(alertTitle, alertSummary);
			}else if(type.equals("weeklystory")){
				this.fetchWeeklyStory(alertTitle, alertSummary);
			}else if(type.equals(Configs.GCM_NOTIFICATION_TYPE_BILL_REMINDER) || type.equals("billremindermulti")){
				//FETCH USER'S LIST OF BILLER ACCOUNTS WITH HAVING COMING UP BILLS
				this.fetchUserBillReminders(alertTitle, alertSummary,type);
			}
	    }catch(Exception e){
	    	Log.e("ERROR", "ERROR>>>>>>>>>>>>>>>>>>>>>>" + e);
	    }	    
	}
	
	/**
	 * Builds the request from the user's home card toggles, which default to true when unset, and
	 * the login state, asks the server for headlines, and uses only the first article of the NEWS
	 * array for the notification.
	 */
	public void fetchHeadlines(String alertTitle,String alertSummary,String type){
		try{
			SharedPreferences prefs = this.getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs",Context.MODE_PRIVATE);
			
			HomeCards homeCards = new HomeCards();
			homeCards.setShowStocks(prefs.getBoolean("PS_HOME_CARDS_SHOW_STOCKS", true));
			homeCards.setShowForex(prefs.getBoolean("PS_HOME_CARDS_SHOW_FOREX", true));
			homeCards.setShowForexCalculator(prefs.getBoolean("PS_HOME_CARDS_SHOW_FOREXCALC", true));
			homeCards.setShowMap(prefs.getBoolean("PS_HOME_CARDS_SHOW_MAP", true));
			homeCards.setShowHeadlines(prefs.getBoolean("PS_HOME_CARDS_SHOW_HEADLINES", true));
			homeCards.setShowMortgage(prefs.getBoolean("PS_HOME_CARDS_SHOW_MORTGAGE", true));
			
			// An empty string is the default when the user has picked no stocks or currencies.
			homeCards.setMyStocks(prefs.getString("PS_HOME_CARDS_MYSTOCKS", ""));
			homeCards.setMyForex(prefs.getString("PS_HOME_CARDS_MYFOREX", ""));
			
			boolean isLoggedIn = prefs.getBoolean("PS_USER_LOGGED_IN", false);
			String phoneNumber = prefs.getString("PS_USER_PHONE_NUMBER", "");
			String dialingCode = prefs.getString("PS_USER_DIALING_CODE", "254");

			User user = new User();
			// A user who is not logged in is sent as a plain new User with no phone number.
			if(isLoggedIn){
				user.setLoggedInStatus(isLoggedIn);
				user.setPhoneNumber(phoneNumber);				
			}
			
			
			// The numeric arguments and 1L are fixed here and do not come from the payload.
			JSONObject headlineObj = ServerCommunication.fetchHeadlines(this, 0.4, 37.850, Category.CATEGORY_ID_FETCH_ALL_NEWS, 1L,homeCards,user);
			
			// Only STATUS 1 continues; any other value logs "error 4" and shows nothing.
			if(headlineObj.getInt("STATUS") == 1){				
				// NEWS holds the array as a string; that raw string is what gets cached, and it is
				// parsed separately here.
				String dataObj = headlineObj.getString("NEWS");
				JSONArray dataArr = new JSONArray(dataObj);
				
				if(dataArr.length() > 0){
					JSONObject newsObj = dataArr.getJSONObject(0);
					
					// Fields are read by numeric string keys; a missing key throws JSONException,
					// which is caught and logged below, so no notification appears.
					String title = newsObj.getString("4");
					String content = newsObj.getString("5");
					String newsBody = newsObj.getString("6");
					String thumbImg = newsObj.getString("8");
					// The thumbnail value goes through MyApplication.cleanFileNameString before it
					// reaches the notification.
					thumbImg = MyApplication.cleanFileNameString(thumbImg);
					
					//cache news/markets data and image
					this.persistHeadlinesAndMarkets(dataObj,type);
						
						// The data is already cached at this point, so an article with an empty
						// title or the literal string "null" is still saved but not announced.
						if(title != null && !title.equals("") && !title.equals("null")){
							this.pushHeadlinesNotification(alertTitle,alertSummary,title,newsBody,content,thumbImg);
						}						
				}else{
					//There were no headlines to return...				
					Log.e("APP", "APP>>>>>>>>>>>>>>>>>>>>>error 3>");		
				}
			}else{
				Log.e("APP", "APP>>>>>>>>>>>>>>>>>>>>>error 4>");

			}
			
		}catch (IOException e){
			Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e );
		}catch (JSONException j) {
			Log.e("APP ERROR>>>>>>>>>>>>","APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + j);			
		}catch(Exception g){
			Log.e("APP ERROR>>>>>>>>>>>>","APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + g);
			
		}
	}
	
	/**
	 * Asks the server for today's bills on the user's biller accounts, caches the result, and
	 * posts one notification listing every account returned.
	 */
	public void fetchUserBillReminders(String alertTitle,String alertSummary,String type){
		try{
			// US number format with a comma grouping separator, so a balance of 12345.5 is written
			// as "12,345.5".
			DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
			DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
			symbols.setGroupingSeparator(',');
			formatter.setDecimalFormatSymbols(symbols);
			
			SharedPreferences prefs = this.getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs",Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();

			// This local shadows the app field; it is refreshed through UserUtils first because
			// getUser_2 is read below for the dialing code.
			MyApplication app = (MyApplication)getApplication();
			UserUtils.refreshApplicationObject(this,app);	
			
			// "billremindermulti" asks for the request type that includes amounts; any other type
			// gets the plain one.
			JSONObject billerAccountsObj = ServerCommunication.fetchUserBillerDetails(this, app, this.type.equals("billremindermulti") ? UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_TODAYS_BILLS_WITH_AMOUNT:UserBillerAccountsFragment.FETCH_USER_BILLER_ACCOUNTS_REQUEST_TYPE_TODAYS_BILLS);				
			if(billerAccountsObj.getInt("STATUS") == 1){
				String dataObj = billerAccountsObj.getString("DATA");
				
				// An empty DATA string skips caching and the notification entirely.
				if(!dataObj.equals("")){
					//cache user biller accounts
					prefsEditor.putString("GCM_USER_BILLER_ACCOUNTS_JSON", dataObj);
					// commit writes synchronously, so the cache holds this data even if parsing
					// below fails.
					prefsEditor.putString("GCM_NOTIFICATION_TYPE", type);
					prefsEditor.commit();
					
					JSONObject completeDataObj = new JSONObject(dataObj);
					// Accounts are in the array under key "1" of the DATA object; an empty array
					// means no notification.
					JSONArray dataArr = completeDataObj.getJSONArray("1");
					String notificationContentString = "";
					ArrayList<String> billerAccountsList = new ArrayList<String>();
					
					if(dataArr.length() > 0){
						String billerImgUrl = "",image = "";
						
						// One entry per account: with name "Water" and balance 1500 the entry is
						// "Water - " plus the currency for the dialing code, a space and "1,500";
						// a balance of zero or less leaves just "Water".
						for(int a=0; a<dataArr.length();a++){
							JSONObject singleBillerAccountObj = dataArr.getJSONObject(a);
							JSONObject billerAccountParentObj = singleBillerAccountObj.getJSONObject("1");
							
							String accountNumber = singleBillerAccountObj.getString("2").trim();
							String numberLabel = singleBillerAccountObj.getString("3").trim();
							double balance =  singleBillerAccountObj.getDouble("5");
														
							String id =  billerAccountParentObj.getString("1").trim();
						    String name =  billerAccountParentObj.getString("2").trim();
						    // Overwritten each pass, so the large icon comes from the last account
						    // in the array.
						    billerImgUrl =  billerAccountParentObj.getString("3").trim();
							image = billerImgUrl;
							String entryToAdd = name;
							if(balance > 0){
								entryToAdd = name + " - " + Utils.getDefaultCurrency(app.getUser_2().getDialingCode()) + " "+ formatter.format(balance);
							}
							billerAccountsList.add(entryToAdd);
							// Entries are joined with ". ", so two accounts give "A. B. " with a
							// trailing space; this is the collapsed text.
							notificationContentString = notificationContentString + entryToAdd + ". ";
						}

						//Now show the recurrent payments notification.
						this.pushBillReminderNotification(alertTitle,alertSummary,image,billerAccountsList,notificationContentString);
					}
				}
			}else{
				Log.e("APP", "APP>>>>>>>>>>>>>>>>>>>>>error 4>");

			}
			
		}catch (IOException e){
			Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e );
		}catch (JSONException j) {
			Log.e("APP ERROR>>>>>>>>>>>>","APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + j);			
		}catch(Exception g){
			Log.e("APP ERROR>>>>>>>>>>>>","APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + g);
			
		}
	}
	
	/**
	 * Fetches the weekly story through a Category made for it and announces the first story, with
	 * the same numeric keys and checks as the headlines path.
	 */
	public void fetchWeeklyStory(String alertTitle,String alertSummary){
		try{
			SharedPreferences prefs = this.getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs",Context.MODE_PRIVATE);
			
			HomeCards homeCardFetchParams = new HomeCards();
			homeCardFetchParams.setShowStocks(false);
			homeCardFetchParams.setShowForex(false);
			homeCardFetchParams.setShowForexCalculator(false);
			homeCardFetchParams.setShowMap(false);
			homeCardFetchParams.setShowHeadlines(true);
			homeCardFetchParams.setShowMortgage(false);
			homeCardFetchParams.setMyStocks(prefs.getString("PS_HOME_CARDS_MYSTOCKS", ""));
			homeCardFetchParams.setMyForex(prefs.getString("PS_HOME_CARDS_MYFOREX", ""));
			
			JSONObject weeklyObj = ServerCommunication.fetchWeekly(this,new Category(Category.CATEGORY_ID_FETCH_WEEKLY, 1, Category.CATEGORY_NAME_WEEKLY_STORY, 1, 1, 1, R.drawable.news, 1));
			
			if(weeklyObj.getInt("STATUS") == 1){
				// The array sits under DATA here rather than NEWS.
				String dataObj = weeklyObj.getString("DATA");

				JSONArray dataArr = new JSONArray(dataObj);
				
				if(dataArr.length() > 0){
					JSONObject newsObj = dataArr.getJSONObject(0);
					String title = newsObj.getString("4");
					String content = newsObj.getString("5");
					String newsBody = newsObj.getString("6");
					String thumbImg = newsObj.getString("8");
					thumbImg = MyApplication.cleanFileNameString(thumbImg);
					
					//cache events data
					this.persistWeeklyStory(dataObj);							
					// Cached before this check, so a story with a blank or "null" title is saved
					// but not announced.
					if(title != null && !title.equals("") && !title.equals("null")){
						this.pushWeeklyStoryNotification(alertTitle,alertSummary,title,newsBody,content,thumbImg);
					}				
				}else{
					//There were no stories to return...				
					Log.e("APP", "APP>>>>>>>>>>>>>>>>>>>>>error 3>");		
				}
			}else{
				Log.e("APP", "APP>>>>>>>>>>>>>>>>>>>>>error 4>");

			}
			
		}catch (IOException e){
			Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e );
		}catch (JSONException j) {
			Log.e("APP ERROR>>>>>>>>>>>>","APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + j);			
		}catch(Exception g){
			Log.e("APP ERROR>>>>>>>>>>>>","APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + g);
			
		}
	}
	
	
	/**
	 * Posts directly through PostHandler with its own parameters instead of going through
	 * ServerCommunication; the list's capacity of 2 is only a starting size and it grows to seven
	 * pairs.
	 */
	public void fetchProductAds(String alertTitle,String alertSummary){
		try{
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			
			Secrets secrets = new Secrets();
			
			// The same two Secrets values are sent twice, under app_id/app_pass and under
			// APPID/PASSWD.
			nameValuePairs.add(new BasicNameValuePair("app_id", secrets.getSecretId()));
			nameValuePairs.add(new BasicNameValuePair("app_pass", secrets.getSecretKey()));
			nameValuePairs.add(new BasicNameValuePair("svc_code", "INVST"));
			nameValuePairs.add(new BasicNameValuePair("handler","Products" ));
			nameValuePairs.add(new BasicNameValuePair("task","FetchOffers" ));
			nameValuePairs.add(new BasicNameValuePair("APPID",secrets.getSecretId()));
			nameValuePairs.add(new BasicNameValuePair("PASSWD",secrets.getSecretKey()));

			// The response is trimmed first so leading or trailing whitespace does not break
			// JSONObject parsing.
			String response = (PostHandler.sendRequestToServer(this, nameValuePairs)).trim();
			JSONObject adObj = new JSONObject(response);
			
			// This endpoint uses lowercase "status" and "data", unlike the uppercase keys in the
			// other fetch methods.
			if(adObj.getInt("status") == 1){
				String dataObj = adObj.getString("data");
				JSONArray dataArr = new JSONArray(dataObj);
				
				if(dataArr.length() > 0){
					JSONObject productObj = dataArr.getJSONObject(0);
					// Keys "1" and "2" of the first offer supply the notification image and text.
					String image = productObj.getString("1");
					String description = productObj.getString("2");
					String link = productObj.getString("3");

					//cache product ad data
					this.persistProductsAd(dataObj);							
					// The ad is announced only when its description is non-empty and not the
					// string "null".
					if(description != null && !description.equals("") && !description.equals("null")){
						this.pushProductAdNotification(alertTitle,alertSummary,image,description);
					}				
				}else{
					//There were no offers to return...				
					Log.e("APP", "APP>>>>>>>>>>>>>>>>>>>>>error 3>");		
				}
			}else{
				Log.e("APP", "APP>>>>>>>>>>>>>>>>>>>>>error 4>");

			}
			
		}catch (IOException e){
			Log.e("APP ERROR>>>>>>>>>>>>", "APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + e );
		}catch (JSONException j) {
			Log.e("APP ERROR>>>>>>>>>>>>","APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + j);			
		}catch(Exception g){
			Log.e("APP ERROR>>>>>>>>>>>>","APP>>>>>>>>>>>>>>>>>>>>>>>>>>" + g);
			
		}
	}
	
	
	/**
	 * Stores the raw headline array and the notification type; GCM_NOTIFICATION_TYPE is also
	 * written by the bill reminder path, so it holds whichever type ran last.
	 */
	private void persistHeadlinesAndMarkets(String headlinesData,String type){
		//persist headlines data
		SharedPreferences prefs = this.getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("GCM_DIGEST_HEADLINES_JSON", headlinesData);
		prefsEditor.putString("GCM_NOTIFICATION_TYPE", type);
		prefsEditor.commit();
	}
	
	/**
	 * Stores the story array together with a true flag under GCM_FETCH_EVENTS_JSON.
	 */
	private void persistWeeklyStory(String eventData){
		//persist weekly story data
		SharedPreferences prefs = this.getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("GCM_EVENTS_JSON", eventData);
		prefsEditor.putBoolean("GCM_FETCH_EVENTS_JSON", true);
		prefsEditor.commit();			
	}
	
	/**
	 * Stores the offer array together with a true flag under GCM_FETCH_PRODUCTS_AD_JSON.
	 */
	private void persistProductsAd(String productsData){
		//persist product ad data
		SharedPreferences prefs = this.getSharedPreferences("lukalaEVLENORNationalBankMeBankPrefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("GCM_PRODUCTS_AD_JSON", productsData);
		prefsEditor.putBoolean("GCM_FETCH_PRODUCTS_AD_JSON", true);
		prefsEditor.commit();			
	}
	
	/**
	 * nextInt(2) yields 0 or 1, and the increment turns that into 1 or 2.
	 */
	private int generateRandomNumber(){
		int intRand = 0;
		
		SecureRandom random = new SecureRandom();
		intRand = random.nextInt(2);
		
		intRand++;
				
		return intRand;
	}
	
	/**
	 * Tapping opens NotificationHandlerActivity; request code 0 with FLAG_UPDATE_CURRENT reuses
	 * one PendingIntent, and FLAG_IMMUTABLE is the mutability flag newer Android versions require.
	 */
	private void pushHeadlinesNotification(String alertTitle,String alertSummary,String articleTitle,String articleBody,String articleSummary,String articleImage){
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, NotificationHandlerActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, com.renlelix.fcm.MyFirebaseMessagingService.alertsChannel(this))
	    .setSmallIcon(R.drawable.notification)
	    .setContentTitle(alertTitle)
	    .setContentText(articleTitle);

		NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
		
		//long story made short...just parse the articleBody using Html.fromHtml() which then spews a CharSequence that we'll use to set the style(after setting the title)
		String cleanContent = articleBody.replaceAll("<img.+?>", "");
		// The lazy pattern removes each img tag up to its first '>', so "a<img src='x'>b" becomes
		// "ab"; because '.' does not match a newline, a tag that spans lines is left in place.
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		// The expanded text is the title in bold followed by the body as rendered HTML, while the
		// collapsed line shows only the title.
		bigTextStyle.bigText(Html.fromHtml("<b>"+articleTitle+"</b>" + cleanContent));	
		builder.setStyle(bigTextStyle);
		
		// The image is downloaded synchronously at 250 by 250; an empty URL means no large icon.
		if(!articleImage.equals("")){
			Bitmap iconBitmap = null;
			iconBitmap = Utils.getImageBitmapFromUrl(articleImage, 250, 250);
			builder.setLargeIcon(iconBitmap);
			bigPictureStyle.bigPicture(iconBitmap);
		}
		
		bigPictureStyle.setBigContentTitle(articleTitle);
		bigPictureStyle.setSummaryText(articleSummary);
		
		builder.setContentIntent(intent);
		// Sound, vibration and lights use the device defaults, and auto-cancel removes the
		// notification once it is tapped.
		builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
		builder.setAutoCancel(true);
		
	    notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
	
	/**
	 * Same layout as the headline notification, except that tapping it opens FullEventActivity.
	 */
	private void pushWeeklyStoryNotification(String alertTitle,String alertSummary,String articleTitle,String articleBody,String articleSummary,String articleImage){
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, FullEventActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, com.renlelix.fcm.MyFirebaseMessagingService.alertsChannel(this))
	    .setSmallIcon(R.drawable.notification)
	    .setContentTitle(alertTitle)
	    .setContentText(articleTitle);

		NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
		
		//long story made short...just parse the articleBody using Html.fromHtml() which then spews a CharSequence that we'll use to set the style(after setting the title)
		String cleanContent = articleBody.replaceAll("<img.+?>", "");
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(Html.fromHtml("<b>"+articleTitle+"</b>" + cleanContent));	
		builder.setStyle(bigTextStyle);
		
		if(!articleImage.equals("")){
			Bitmap iconBitmap = null;
			iconBitmap = Utils.getImageBitmapFromUrl(articleImage, 250, 250);
			builder.setLargeIcon(iconBitmap);
			bigPictureStyle.bigPicture(iconBitmap);
		}
		
		bigPictureStyle.setBigContentTitle(articleTitle);
		bigPictureStyle.setSummaryText(articleSummary);
		

		
		builder.setContentIntent(intent);
		builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
		builder.setAutoCancel(true);
		
	    notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
	
	/**
	 * Tapping opens HomeActivity; the expanded view uses BigPictureStyle, which shows the
	 * downloaded image with the alert title and summary.
	 */
	private void pushProductAdNotification(String alertTitle,String alertSummary,String imageUrl,String description){
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, com.renlelix.fcm.MyFirebaseMessagingService.alertsChannel(this))
	    .setSmallIcon(R.drawable.notification)
	    .setContentTitle(alertTitle)
	    .setContentText(description);

		NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
		
		if(!imageUrl.equals("")){
			Bitmap iconBitmap = null;
			iconBitmap = Utils.getImageBitmapFromUrl(imageUrl, 250, 250);
			builder.setLargeIcon(iconBitmap);
			bigPictureStyle.bigPicture(iconBitmap);
		}
		
		
		bigPictureStyle.setBigContentTitle(alertTitle);
		bigPictureStyle.setSummaryText(alertSummary);
 
		// This path, unlike the article notifications, applies the picture style.
		builder.setStyle(bigPictureStyle);
		builder.setContentIntent(intent);
		builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
		builder.setAutoCancel(true);
		
	    notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
	
	/**
	 * Uses InboxStyle, one line per biller entry in list order, with the joined string as the
	 * collapsed text and alertSummary under the lines.
	 */
	private void pushBillReminderNotification(String alertTitle,String alertSummary,String imgUrl,ArrayList<String> billerEntries, String contentString){
	    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, NotificationHandlerActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, com.renlelix.fcm.MyFirebaseMessagingService.alertsChannel(this))
	    .setSmallIcon(R.drawable.notification)
	    .setContentTitle(alertTitle)
	    .setContentText(contentString);
		 
		NotificationCompat.InboxStyle bigInboxStyle = new NotificationCompat.InboxStyle();
			 
	    ListIterator<String> iterator = billerEntries.listIterator(); 
	    while(iterator.hasNext()){
	    	bigInboxStyle.addLine(iterator.next());
	    }
	      
	     bigInboxStyle.setSummaryText(alertSummary);
	     builder.setStyle(bigInboxStyle);			 
		// Without an image URL the bundled notifications_5_0 drawable is used as the large icon.
		if(!imgUrl.equals("")){
			builder.setLargeIcon(Utils.getImageBitmapFromUrl(imgUrl, 250, 250));
		}else{
			 builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.notifications_5_0));
		}
		
		builder.setContentIntent(intent);
		builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
		builder.setAutoCancel(true);
		
	    notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * Expanded text is the bold title, a space, then the summary, with a bundled large icon and no
	 * download.
	 */
	private void pushStockPortfolioNotification(String alertTitle,String articleTitle,String articleSummary){
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	
		PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, NotificationHandlerActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, com.renlelix.fcm.MyFirebaseMessagingService.alertsChannel(this))
	    .setSmallIcon(R.drawable.notification)
	    .setContentTitle(alertTitle)
	    .setContentText(articleTitle);

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(Html.fromHtml("<b>"+articleTitle+"</b> " + articleSummary));	
		builder.setStyle(bigTextStyle);
		builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.notifications_5_0));
		
		builder.setContentIntent(intent);
		builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
		builder.setAutoCancel(true);
		
		
	    notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
	

}
