/*
 * Maps each piece of user-facing text in the app to English or French, based on the current user's
 * preferred language code. Each static method reads getUser_2().getPreferredLanguageCode() from
 * the MyApplication passed in. On an exact "FR" the method returns French text, in most cases from
 * the Context's string resources and in a few cases from a literal in the code. Any other code
 * gets an English literal written in the code. The class holds no state, so callers may call these
 * methods in any order. Two methods also use another input: the generic error message checks
 * connectivity, and the balance label checks the dialing code.
 */
package ke.co.nationalbank.android;

import android.content.Context;

/**
 * Stateless holder of static lookups. Nothing is cached, so each call reads the user's language
 * code again, and a language change shows up on the next call without any reset step.
 */
public class ResponseUtils {

    /**
     * Decides first which message applies (offline versus processing failure) and only then
     * localizes it. Connectivity is tested before language, so an offline user never gets the
     * processing-failure sentence.
     */
    public static String getErrorMessage_Generic(Context context,
            MyApplication KCBApp) {
        String errorMsg = "An error occurred. Kindly check your internet connection";

        // Utils.isOnline receives the caller's context. When it reports offline, the method
        // returns inside this block. For example, an offline English user gets "An error occurred.
        // Kindly check your internet connection" and an offline French user gets the
        // internet_not_available_fr resource.
        if (!Utils.isOnline(context)) {
             // Match is exact and case-sensitive: "fr" or "Fr" takes the English branch.
             // Precondition for every method here: getUser_2() and its language code must be
             // non-null, because equals is invoked on the returned code.
             if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            errorMsg = context
                    .getResources()
                    .getString(R.string.error_message_internet_not_available_fr);
        } else {
            errorMsg = "An error occurred. Kindly check your internet connection";
        }
            // Early return keeps the online branch below from replacing the offline text with the
            // processing-error text.
            return errorMsg;
        }

        // Reached only while online. French reads the generic error resource; any other code
        // yields the English sentence about processing the request.
        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            errorMsg = context.getResources().getString(
                    R.string.error_message_generic_fr);
        } else {
            errorMsg = "Sorry, we experienced an error while processing your request";
        }

        return errorMsg;
    }
    /**
     * Failure dialog title. Unlike getErrorMessage_Generic it does no connectivity check, so the
     * title is the same whether the device is online or offline.
     */
    public static String getErrorTitle_Generic(Context context,
                                               MyApplication KCBApp) {
        String errorTitle = "Failed";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            errorTitle = context.getResources().getString(
                    R.string.dialog_title_label_failure_fr);
        } else {
            errorTitle = "Failed";
        }
        return errorTitle;
    }
    /**
     * Second failure-title variant. It uses the same language switch as getErrorTitle_Generic but
     * a separate resource, so the French "failed" and "sorry" titles can be edited independently.
     */
    public static String getErrorTitle_Sorry(Context context,
                                             MyApplication KCBApp) {
        String errorTitle = "Sorry";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            errorTitle = context.getResources().getString(
                    R.string.dialog_title_label_sorry_fr);
        } else {
            errorTitle = "Sorry";
        }
        return errorTitle;
    }
    /**
     * French text comes from a resource looked up at call time, so editing the French wording
     * needs only a resource change, while the English "Success" can only be changed here in code.
     */
    public static String getSuccessTitle(Context context,
            MyApplication KCBApp) {
        String successTitle = "Success";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            successTitle = context.getResources().getString(
                    R.string.dialog_title_label_success_fr);
        } else {
            successTitle = "Success";
        }
        return successTitle;
    }
    
    /**
     * Upper-case retry action for dialogs. With code "FR" it returns the retry_fr resource; with
     * "EN", "SW" or an empty code it returns "RETRY".
     */
    public static String getDialogLabel_Retry(Context context,
            MyApplication KCBApp) {
        String label = "RETRY";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources().getString(
                    R.string.dialog_link_label_retry_fr);
        } else {
            label = "RETRY";
        }
        return label;
    }
    
    /**
     * The English label and the French resource are chosen separately, one as a literal here and
     * one from the profile reset resource, so a wording change must be made in both places to keep
     * the two languages aligned.
     */
    public static String getDialogLabel_Reset(Context context,
            MyApplication KCBApp) {
        String label = "LOGOUT";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources().getString(
                    R.string.profile_reset_app_dialog_link_reset_fr);
        } else {
            label = "LOGOUT";
        }
        return label;
    }
    
    /**
     * One of the two choices in the profile photo dialog; getDialogLabel_ChangePhoto_Title
     * supplies that dialog's title. All three read the same language code at call time, so they
     * switch together as long as they are fetched for the same user.
     */
    public static String getDialogLabel_Link_PickPhoto(Context context, 
                                            MyApplication KCBApp) {
        String label = "PICK PHOTO";
        
        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                                .getString(R.string.profile_change_photo_dialog_link_pick_photo_fr);
        } else {
            label = "PICK PHOTO";
        }

        return label;
    }
    
    /**
     * Companion choice to getDialogLabel_Link_PickPhoto. The French text lives in a separate
     * resource, so the two options can be reworded independently.
     */
    public static String getDialogLabel_Link_TakePhoto(Context context, 
                                            MyApplication KCBApp) {
        String label = "TAKE PHOTO";
        
        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                                .getString(R.string.profile_change_photo_dialog_link_take_photo_fr);
        } else {
            label = "TAKE PHOTO";
        }

        return label;
    }
    
    /**
     * Title for the photo dialog. Its English literal is mixed case, unlike the upper-case link
     * labels that appear under it.
     */
    public static String getDialogLabel_ChangePhoto_Title(Context context, 
            MyApplication KCBApp) {
        String label = "Profile Photo";
        
        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.profile_change_photo_dialog_title_fr);
        } else {
            label = "Profile Photo";
        }

        return label;
    }
    
    /**
     * Title of the language chooser. It follows the language currently in effect, so a user in
     * French mode sees the chooser title in French before picking.
     */
    public static String getDialogLabel_ChangeLanguage_Title(Context context, 
                                            MyApplication KCBApp) {
        String label = "Choose Language";
        
        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                                .getString(R.string.profile_change_lang_dialog_title_fr);
        } else {
            label = "Choose Language";
        }

        return label;
    }
    
    /**
     * First option of the language chooser. Its text is also localized: in French mode the option
     * name comes from language_1_fr, not from the English "ENGLISH".
     */
    public static String getDialogLabel_ChangeLanguage_Lang1(Context context, 
                                            MyApplication KCBApp) {
        String label = "ENGLISH";
        
        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                                .getString(R.string.profile_change_lang_dialog_language_1_fr);
        } else {
            label = "ENGLISH";
        }

        return label;
    }
    
    /**
     * Second option of the language chooser. Like the first, it is rendered in the current
     * language rather than in the language it names.
     */
    public static String getDialogLabel_ChangeLanguage_Lang2(Context context, 
                                            MyApplication KCBApp) {
        String label = "FRENCH";
        
        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                                .getString(R.string.profile_change_lang_dialog_language_2_fr);
        } else {
            label = "FRENCH";
        }

        return label;
    }
    
    /**
     * Generic cancel link for dialogs. With code "FR" it returns cancel_fr; with any other code it
     * returns "CANCEL".
     */
    public static String getDialogLabel_Cancel(Context context, 
                                    MyApplication KCBApp) {
        String label = "CANCEL";
        
        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                                .getString(R.string.dialog_link_label_cancel_fr);
        } else {
            label = "CANCEL";
        }

        return label;
    }

    /**
     * English text is "OKAY". getDialogLabel_Okay2 and getDialogLabel_Demo read this same French
     * resource, so in French mode all three return identical text.
     */
    public static String getDialogLabel_Okay(Context context,
            MyApplication KCBApp) {
        String label = "OKAY";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.dialog_link_label_okay_fr);
        } else {
            label = "OKAY";
        }

        return label;
    }

    /**
     * Shorter English "OK" variant. Because its French branch reuses dialog_link_label_okay_fr,
     * its output differs from getDialogLabel_Okay only when the code is not "FR".
     */
    public static String getDialogLabel_Okay2(Context context,
            MyApplication KCBApp) {
        String label = "OK";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.dialog_link_label_okay_fr);
        } else {
            label = "OK";
        }

        return label;
    }

    /**
     * Activate and activate-now labels read different French resources, so each can be localized
     * on its own even though the English texts overlap.
     */
    public static String getDialogLabel_Activate(Context context,
                                                 MyApplication KCBApp) {
        String label = "ACTIVATE";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.dialog_link_label_activate_fr);
        } else {
            label = "ACTIVATE";
        }

        return label;
    }

    /**
     * Longer activation link label. English "ACTIVATE NOW" is upper case, while
     * getDrawer_Label_ActivateNow uses the mixed-case "Activate Now" from another resource.
     */
    public static String getDialogLabel_ActivateNow(Context context,
            MyApplication KCBApp) {
        String label = "ACTIVATE NOW";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.dialog_link_label_activate_now_fr);
        } else {
            label = "ACTIVATE NOW";
        }

        return label;
    }
    /**
     * For every language code this returns the same string as getDialogLabel_Okay2, because it
     * uses the same English literal and the same French resource.
     */
    public static String getDialogLabel_Demo(Context context,
                                                     MyApplication KCBApp) {
        String label = "OK";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.dialog_link_label_okay_fr);
        } else {
            label = "OK";
        }

        return label;
    }
    /**
     * Action label for enabling a device setting. French comes from turn_on_fr; any other code
     * gets "TURN ON".
     */
    public static String getDialogLabel_TurnOn(Context context,
            MyApplication KCBApp) {
        String label = "TURN ON";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.dialog_link_label_turn_on_fr);
        } else {
            label = "TURN ON";
        }

        return label;
    }

    /**
     * Default progress text. getProgressBarLabel2 gives the "Processing..." variant from a
     * separate French resource, so callers pick the wording by choosing the method.
     */
    public static String getProgressBarLabel(Context context,
            MyApplication KCBApp) {
        String label = "Loading...";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.progress_bar_label_fr);
        } else {
            label = "Loading...";
        }

        return label;
    }
    
    /**
     * Second progress label. Its English text ends with an ellipsis, the same as
     * getProgressBarLabel.
     */
    public static String getProgressBarLabel2(Context context,
                                             MyApplication KCBApp) {
        String label = "Processing...";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.progress_bar_label_2_fr);
        } else {
            label = "Processing...";
        }

        return label;
    }
    
    /**
     * Three-way choice in which language outranks region. Examples: "FR" with dialing code "254"
     * returns the French resource; "EN" with "254" returns "AVAILABLE BALANCE"; "EN" with any
     * other code returns "BALANCE".
     */
    public static String getAccountSummary_BalanceLabel(Context context,
                                             MyApplication KCBApp) {
        String label = "BALANCE";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.account_summary_balance_label_fr);
        } else if (KCBApp.getUser_2().getDialingCode().equals("254")) {
            label = "AVAILABLE BALANCE";
        } else {
            label = "BALANCE";
        }

        return label;
    }
    
    /**
     * The French text is a literal here, not a resource, so context is never used. Changing the
     * French wording means editing this method rather than a strings file.
     */
    public static String getAccountSummary_LedgerBalanceLabel(Context context,
                                                            MyApplication KCBApp) {
        String label = "LEDGER BALANCE";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = "SOLDE COMPTABLE";
        } else {
            label = "LEDGER BALANCE";
        }

        return label;
    }
    
    /**
     * Statement link label on the account summary. French comes from statement_label_fr; any other
     * code gets "STATEMENT".
     */
    public static String getAccountSummary_StatementLabel(Context context,
            MyApplication KCBApp) {
        String label = "STATEMENT";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.account_summary_statement_label_fr);
        } else {
            label = "STATEMENT";
        }

        return label;
    }
    
    /**
     * First half of a two-part retry prompt on the account summary. RetryLabel2 gives the action
     * text that goes with this explanatory sentence.
     */
    public static String getAccountSummary_RetryLabel1(Context context,
                                                             MyApplication KCBApp) {
        String label = "Unable to fetch account info";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.account_summary_retry_label1_fr);
        } else {
            label = "Unable to fetch account info";
        }

        return label;
    }
    
    /**
     * Mixed-case "Retry", distinct from the upper-case getDialogLabel_Retry. Each has its own
     * French resource, so changing one leaves the other untouched.
     */
    public static String getAccountSummary_RetryLabel2(Context context,
                                                       MyApplication KCBApp) {
        String label = "Retry";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.account_summary_retry_label2_fr);
        } else {
            label = "Retry";
        }

        return label;
    }
    
    /**
     * Same English text as getAccountSummary_Tab1Label and getApplyNowProductsLabel_Accounts, but
     * each reads its own French resource, so the French versions can differ.
     */
    public static String getAccountSummary_AccountsLabel(Context context,
                                             MyApplication KCBApp) {
        String label = "ACCOUNTS";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.account_summary_accounts_label_fr);
        } else {
            label = "ACCOUNTS";
        }

        return label;
    }
    
    /**
     * First of three summary tab captions (accounts, activity, budgets). Each tab has its own
     * French resource key numbered 1 to 3.
     */
    public static String getAccountSummary_Tab1Label(Context context,
                                               MyApplication KCBApp) {
        String label = "ACCOUNTS";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.account_summary_tab_1_label_fr);
        } else {
            label = "ACCOUNTS";
        }

        return label;
    }
    
    /**
     * Second tab caption. French comes from tab_2_label_fr; any other code gets "ACTIVITY".
     */
    public static String getAccountSummary_Tab2Label(Context context,
                                                     MyApplication KCBApp) {
        String label = "ACTIVITY";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.account_summary_tab_2_label_fr);
        } else {
            label = "ACTIVITY";
        }

        return label;
    }
    
    /**
     * Third tab caption. French comes from tab_3_label_fr; any other code gets "BUDGETS".
     */
    public static String getAccountSummary_Tab3Label(Context context,
                                                     MyApplication KCBApp) {
        String label = "BUDGETS";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.account_summary_tab_3_label_fr);
        } else {
            label = "BUDGETS";
        }

        return label;
    }
    
    /**
     * Title bar text for the account summary screen. English is the single word "Account".
     */
    public static String getTitleBar_AccountSummary(Context context,
                                                   MyApplication KCBApp) {
        String label = "Account";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.title_bar_account_summary_fr);
        } else {
            label = "Account";
        }

        return label;
    }
    
    /**
     * Title bar for the statement screen. It reads a title_bar resource rather than the
     * account_summary statement resource used by getAccountSummary_StatementLabel.
     */
    public static String getTitleBar_Statement(Context context,
                                                    MyApplication KCBApp) {
        String label = "Account Statement";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.title_bar_statement_fr);
        } else {
            label = "Account Statement";
        }

        return label;
    }
    
    /**
     * Heading for the statement duration chooser whose options come from the TwoMonths,
     * ThreeMonths and SixMonths methods.
     */
    public static String getAccountSummary_SelectDuration(Context context,
                                                      MyApplication KCBApp) {
        String label = "Select Duration";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.account_summary_select_duration_fr);
        } else {
            label = "Select Duration";
        }

        return label;
    }
    
    /**
     * Returns display text only. No numeric month count is returned alongside it, so this value
     * does not carry a period length.
     */
    public static String getAccountSummary_TwoMonths(Context context,
                                             MyApplication KCBApp) {
        String label = "TWO MONTHS";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.account_summary_two_months_label_fr);
        } else {
            label = "TWO MONTHS";
        }

        return label;
    }
    
    /**
     * Middle duration option. French comes from three_months_label_fr; any other code gets "THREE
     * MONTHS".
     */
    public static String getAccountSummary_ThreeMonths(Context context,
                                                     MyApplication KCBApp) {
        String label = "THREE MONTHS";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.account_summary_three_months_label_fr);
        } else {
            label = "THREE MONTHS";
        }

        return label;
    }
    
    /**
     * Longest duration option. French comes from six_months_label_fr; any other code gets "SIX
     * MONTHS".
     */
    public static String getAccountSummary_SixMonths(Context context,
                                                       MyApplication KCBApp) {
        String label = "SIX MONTHS";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.account_summary_six_months_label_fr);
        } else {
            label = "SIX MONTHS";
        }

        return label;
    }
    
    /**
     * Title half of the activation prompt; getProfileDialog_Activate_Summary supplies the body
     * text that goes with it.
     */
    public static String getProfileDialog_Activate_Title(Context context,
                                                   MyApplication KCBApp) {
        String label = "Activate Mobile Banking";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.profile_activate_title_fr);
        } else {
            label = "Activate Mobile Banking";
        }

        return label;
    }
    /**
     * French is an inline literal with accented characters. context is unused, and the source
     * file's encoding must keep the accents intact.
     */
    public static String getDemoProfileDialog_Title(Context context,
                                                             MyApplication KCBApp) {
        String label = "Demo Profile";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = "Profil de démonstration";
        } else {
            label = "Demo Profile";
        }

        return label;
    }
    
    /**
     * Title for the session-timeout prompt; getProfileDialog_Reactivate_Summary supplies its body.
     */
    public static String getProfileDialog_Reactivate_Title(Context context,
                                                         MyApplication KCBApp) {
        String label = "Seems like your session has timed out";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.profile_reactivate_title_fr);
        } else {
            label = "Seems like your session has timed out";
        }

        return label;
    }
    
    /**
     * Body text that goes with getProfileDialog_Activate_Title. French comes from
     * profile_activate_summary_fr.
     */
    public static String getProfileDialog_Activate_Summary(Context context,
                                                           MyApplication KCBApp) {
        String label = "Please activate Mobile Banking to access the full range of services";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.profile_activate_summary_fr);
        } else {
            label = "Please activate Mobile Banking to access the full range of services";
        }

        return label;
    }

    /**
     * Demo-profile notice with both languages as literals in code. context is never read, so
     * changes to the strings resources do not affect it.
     */
    public static String getDemoProfile_Summary(Context context,
                                                             MyApplication KCBApp) {
        String label = "Kindly note that demo profile is not authorized to perform any transaction.";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = "Veuillez noter que le profil de démonstration n'est autorisé à effectuer aucune transaction.";
        } else {
            label = "Kindly note that demo profile is not authorized to perform any transaction.";
        }

        return label;
    }
    
    /**
     * Re-activation notice whose French text is inline rather than a resource. It differs from
     * getProfileDialog_Reactivate_Summary, which asks for a login and reads a resource.
     */
    public static String getRefreshProfile_Summary(Context context,
                                                   MyApplication KCBApp) {
        String label = "Kindly re-activate your mobile banking to refresh your profile to continue enjoying services.";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = "Veuillez réactiver votre banque mobile pour actualiser votre profil et continuer à profiter des services.";
        } else {
            label = "Kindly re-activate your mobile banking to refresh your profile to continue enjoying services.";
        }

        return label;
    }

    /**
     * Body for the session-timeout prompt. With "FR" it returns reactivate_summary_fr; otherwise
     * it returns the English login request.
     */
    public static String getProfileDialog_Reactivate_Summary(Context context,
                                                             MyApplication KCBApp) {
        String label = "Please login again to continue enjoying the service";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.profile_reactivate_summary_fr);
        } else {
            label = "Please login again to continue enjoying the service";
        }

        return label;
    }
    
    /**
     * Drawer prompt in mixed case, kept apart from the upper-case dialog label
     * getDialogLabel_ActivateNow by its own French resource.
     */
    public static String getDrawer_Label_ActivateNow(Context context,
            MyApplication KCBApp) {
        String label = "Activate Now";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.drawer_label_activate_now_fr);
        } else {
            label = "Activate Now";
        }

        return label;
    }
    
    /**
     * Drawer caption ending in an ellipsis. French comes from drawer_label_do_more_fr.
     */
    public static String getDrawer_Label_DoMore(Context context,
            MyApplication KCBApp) {
        String label = "Do more...";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.drawer_label_do_more_fr);
        } else {
            label = "Do more...";
        }

        return label;
    }
    
    /**
     * Drawer item with the same English text as getApplyNow_Title1 and getButtonLabel_ApplyNow.
     * Each reads a different French resource.
     */
    public static String getDrawer_Item_ApplyNow(Context context,
            MyApplication KCBApp) {
        String label = "APPLY NOW";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.drawer_item_applynow_fr);
        } else {
            label = "APPLY NOW";
        }

        return label;
    }
    
    /**
     * Drawer entry whose English text uses an ampersand. getTitleBar_ToolsAbout returns the
     * mixed-case title for the same area.
     */
    public static String getDrawer_Item_ToolsAbout(Context context,
            MyApplication KCBApp) {
        String label = "TOOLS & ABOUT";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.drawer_item_toolsabout_fr);
        } else {
            label = "TOOLS & ABOUT";
        }

        return label;
    }
    
    /**
     * Drawer entry for the location finder. getFindUsTurnOnLocationDialog_Title and its summary
     * cover the prompt shown for that feature.
     */
    public static String getDrawer_Item_FindUs(Context context,
            MyApplication KCBApp) {
        String label = "FIND US";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.drawer_item_findus_fr);
        } else {
            label = "FIND US";
        }

        return label;
    }
    
    /**
     * Title of the location prompt. French comes from find_us_dialog_title_fr; any other code gets
     * "Turn On Location".
     */
    public static String getFindUsTurnOnLocationDialog_Title(Context context,
            MyApplication KCBApp) {
        String label = "Turn On Location";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.find_us_dialog_title_fr);
        } else {
            label = "Turn On Location";
        }

        return label;
    }
    
    /**
     * Body of the location prompt. French comes from find_us_dialog_summary_fr, and the English
     * sentence lists the kinds of places searched.
     */
    public static String getFindUsTurnOnLocationDialog_Summary(Context context,
            MyApplication KCBApp) {
        String label = "To see nearby branches, ATMs and MTAANI agents, turn on location";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.find_us_dialog_summary_fr);
        } else {
            label = "To see nearby branches, ATMs and MTAANI agents, turn on location";
        }

        return label;
    }
    
    /**
     * Data-loading error for location results. Unlike getErrorMessage_Generic it does not check
     * connectivity, so the same text appears whether or not the device is offline.
     */
    public static String getDialogErrorMessage_CannotLoadBankLocations(Context context,
            MyApplication KCBApp) {
        String label = "An error occurred while loading data";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.dialog_error_message_cannot_load_bank_locations_fr);
        } else {
            label = "An error occurred while loading data";
        }

        return label;
    }
    
    /**
     * Hint text for the location search field. French comes from find_us_label_search_fr.
     */
    public static String getFindUsLabel_Search(Context context,
            MyApplication KCBApp) {
        String label = "Search for a location";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.find_us_label_search_fr);
        } else {
            label = "Search for a location";
        }

        return label;
    }
    
    /**
     * One of four location filter links: branches, ATMs, agents and all. Each has its own French
     * resource key.
     */
    public static String getFindUsLink_Branches(Context context,
            MyApplication KCBApp) {
        String label = "BRANCHES";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.find_us_link_branches_fr);
        } else {
            label = "BRANCHES";
        }

        return label;
    }
    
    /**
     * Filter link with the English text "ATMS". French comes from find_us_link_atms_fr.
     */
    public static String getFindUsLink_Atms(Context context,
            MyApplication KCBApp) {
        String label = "ATMS";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.find_us_link_atms_fr);
        } else {
            label = "ATMS";
        }

        return label;
    }
    
    /**
     * Filter link for agents. French comes from find_us_link_agents_fr; any other code gets
     * "AGENTS".
     */
    public static String getFindUsLink_Agents(Context context,
            MyApplication KCBApp) {
        String label = "AGENTS";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.find_us_link_agents_fr);
        } else {
            label = "AGENTS";
        }

        return label;
    }
    
    /**
     * Filter link that shows every category. French comes from find_us_link_all_fr.
     */
    public static String getFindUsLink_All(Context context,
            MyApplication KCBApp) {
        String label = "ALL";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.find_us_link_all_fr);
        } else {
            label = "ALL";
        }

        return label;
    }
    
    
    /**
     * Title bar for the join screen. The English literal includes the bank name, while the French
     * text comes from title_bar_joinkcb_fr.
     */
    public static String getTitleBar_JoinKcb(Context context,
            MyApplication KCBApp) {
        String label = "Join Sample Bank";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.title_bar_joinkcb_fr);
        } else {
            label = "Join Sample Bank";
        }

        return label;
    }
    
    /**
     * Short title "Apply". getTitleBar_Apply_Now gives the longer "Apply Now" from a separate
     * French resource.
     */
    public static String getTitleBar_Apply(Context context,
            MyApplication KCBApp) {
        String label = "Apply";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.title_bar_apply_fr);
        } else {
            label = "Apply";
        }

        return label;
    }
    
    /**
     * Mixed-case title bar text, separate from the upper-case drawer item and button labels with
     * the same words.
     */
    public static String getTitleBar_Apply_Now(Context context,
            MyApplication KCBApp) {
        String label = "Apply Now";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.title_bar_applynow_fr);
        } else {
            label = "Apply Now";
        }

        return label;
    }
    
    /**
     * Title bar for the personal products screen. French comes from title_bar_personalbanking_fr.
     */
    public static String getTitleBar_PersonalBanking(Context context,
            MyApplication KCBApp) {
        String label = "Personal Banking";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.title_bar_personalbanking_fr);
        } else {
            label = "Personal Banking";
        }

        return label;
    }
   
    /**
     * Title bar for the business products screen. French comes from title_bar_businessbanking_fr.
     */
    public static String getTitleBar_BusinessBanking(Context context,
            MyApplication KCBApp) {
        String label = "Business Banking";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.title_bar_businessbanking_fr);
        } else {
            label = "Business Banking";
        }

        return label;
    }
    
    /**
     * Title bar for the terms screen. The upper-case link title comes from
     * getToolsLinkTitle_TermsOfService instead.
     */
    public static String getTitleBar_TermsOfService(Context context,
            MyApplication KCBApp) {
        String label = "Terms of Service";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.title_bar_termsofservice_fr);
        } else {
            label = "Terms of Service";
        }

        return label;
    }
    
    /**
     * Title bar for the referral screen. Its French resource is separate from the inline French
     * used by getToolsLinkSummary_SpreadCheer.
     */
    public static String getTitleBar_ReferFriend(Context context,
            MyApplication KCBApp) {
        String label = "Refer a Friend";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.title_bar_referfriend_fr);
        } else {
            label = "Refer a Friend";
        }

        return label;
    }
    
    /**
     * Title bar for the loan calculator. The upper-case tools link title comes from
     * getToolsLinkTitle_LoanCalculator.
     */
    public static String getTitleBar_LoanCalculator(Context context,
            MyApplication KCBApp) {
        String label = "Loan Calculator";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.title_bar_loancalculator_fr);
        } else {
            label = "Loan Calculator";
        }

        return label;
    }
    
    /**
     * Title bar for account opening. The English literal includes the bank name; French comes from
     * title_bar_open_account_fr.
     */
    public static String getTitleBar_OpenAccount(Context context,
            MyApplication KCBApp) {
        String label = "Open Sample Bank Account";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.title_bar_open_account_fr);
        } else {
            label = "Open Sample Bank Account";
        }

        return label;
    }
    
    /**
     * Mixed-case title for the tools screen. The drawer entry for the same screen comes from
     * getDrawer_Item_ToolsAbout.
     */
    public static String getTitleBar_ToolsAbout(Context context,
            MyApplication KCBApp) {
        String label = "Tools & About";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.title_bar_toolsabout_fr);
        } else {
            label = "Tools & About";
        }

        return label;
    }
   
    /**
     * First of the two apply-now card titles, paired with getApplyNow_Summary1. The second card
     * uses Title2 and Summary2.
     */
    public static String getApplyNow_Title1(Context context,
                                               MyApplication KCBApp) {
        String label = "APPLY NOW";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.apply_now_title_1_fr);
        } else {
            label = "APPLY NOW";
        }

        return label;
    }
    
    /**
     * Second card title. French comes from apply_now_title_2_fr; any other code gets "OPEN
     * ACCOUNT".
     */
    public static String getApplyNow_Title2(Context context,
                                               MyApplication KCBApp) {
        String label = "OPEN ACCOUNT";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.apply_now_title_2_fr);
        } else {
            label = "OPEN ACCOUNT";
        }

        return label;
    }
    
    /**
     * Summary for the first card. The English text ends with an ellipsis, like Summary2.
     */
    public static String getApplyNow_Summary1(Context context,
            MyApplication KCBApp) {
        String label = "Apply for a card, product or send us a message...";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.apply_now_summary_1_fr);
        } else {
            label = "Apply for a card, product or send us a message...";
        }

        return label;
    }
   
    /**
     * Summary for the second card. French comes from apply_now_summary_2_fr.
     */
    public static String getApplyNow_Summary2(Context context,
            MyApplication KCBApp) {
        String label = "Be part of our always loved customer base...";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.apply_now_summary_2_fr);
        } else {
            label = "Be part of our always loved customer base...";
        }

        return label;
    }
    
    /**
     * Summary pointing to individual products. Summary4 is its business counterpart.
     */
    public static String getApplyNow_Summary3(Context context,
            MyApplication KCBApp) {
        String label = "View Our Products for Individual";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.apply_now_summary_3_fr);
        } else {
            label = "View Our Products for Individual";
        }

        return label;
    }
   
    /**
     * Business-product summary. French comes from apply_now_summary_4_fr.
     */
    public static String getApplyNow_Summary4(Context context,
                                              MyApplication KCBApp) {
        String label = "View Our Products for Business";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.apply_now_summary_4_fr);
        } else {
            label = "View Our Products for Business";
        }

        return label;
    }
    
    /**
     * First field label on the application form. Name, ID, phone, email and narration each read a
     * separate French resource.
     */
    public static String getApplyNowLabel_Name(Context context,
            MyApplication KCBApp) {
        String label = "NAME";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.apply_now_label_name_fr);
        } else {
            label = "NAME";
        }

        return label;
    }
    
    /**
     * Label for the identity number field. French comes from apply_now_label_id_fr.
     */
    public static String getApplyNowLabel_ID(Context context,
            MyApplication KCBApp) {
        String label = "ID NUMBER";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.apply_now_label_id_fr);
        } else {
            label = "ID NUMBER";
        }

        return label;
    }
   
    /**
     * Label for the phone field. French comes from apply_now_label_phone_fr; any other code gets
     * "MOBILE NUMBER".
     */
    public static String getApplyNowLabel_Phone(Context context,
            MyApplication KCBApp) {
        String label = "MOBILE NUMBER";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.apply_now_label_phone_fr);
        } else {
            label = "MOBILE NUMBER";
        }

        return label;
    }
    
    /**
     * Label for the email field. French comes from apply_now_label_email_fr.
     */
    public static String getApplyNowLabel_Email(Context context,
            MyApplication KCBApp) {
        String label = "EMAIL ADDRESS";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.apply_now_label_email_fr);
        } else {
            label = "EMAIL ADDRESS";
        }

        return label;
    }
    
    /**
     * Label for the free-text field. French comes from apply_now_label_narration_fr.
     */
    public static String getApplyNowLabel_Narration(Context context,
            MyApplication KCBApp) {
        String label = "NARRATION";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.apply_now_label_narration_fr);
        } else {
            label = "NARRATION";
        }

        return label;
    }
    
    /**
     * Prompt for the product picker. Its English literal is lower case, unlike the upper-case
     * field labels around it.
     */
    public static String getApplyNowLabel_SelectProduct(Context context,
            MyApplication KCBApp) {
        String label = "select product";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.apply_now_label_select_product_fr);
        } else {
            label = "select product";
        }

        return label;
    }
    
    /**
     * Submit button text, read from a transact_label resource rather than an apply_now one.
     */
    public static String getButtonLabel_Submit(Context context,
            MyApplication KCBApp) {
        String label = "SUBMIT";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.transact_label_submit_fr);
        } else {
            label = "SUBMIT";
        }

        return label;
    }
    
    /**
     * Upper-case button label. French comes from transact_label_applynow_fr, separate from the
     * drawer and card resources for the same English words.
     */
    public static String getButtonLabel_ApplyNow(Context context,
            MyApplication KCBApp) {
        String label = "APPLY NOW";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.transact_label_applynow_fr);
        } else {
            label = "APPLY NOW";
        }

        return label;
    }
   
    /**
     * Tools link title. Its resource key spells "loancalculcator", and any rename in the resources
     * must match that spelling exactly.
     */
    public static String getToolsLinkTitle_LoanCalculator(Context context,
        MyApplication KCBApp) {
        String label = "LOAN CALCULATOR";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.tools_link_title_loancalculcator_fr);
        } else {
            label = "LOAN CALCULATOR";
        }

        return label;
    }
    
    /**
     * Tools link title for the terms page. Its summary comes from
     * getToolsLinkSummary_TermsOfService.
     */
    public static String getToolsLinkTitle_TermsOfService(Context context,
            MyApplication KCBApp) {
        String label = "TERMS OF SERVICE";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.tools_link_title_termsofservice_fr);
        } else {
            label = "TERMS OF SERVICE";
        }

        return label;
    }
    
    /**
     * Tools link title for referrals. Its summary text is returned by
     * getToolsLinkSummary_SpreadCheer.
     */
    public static String getToolsLinkTitle_SpreadCheer(Context context,
            MyApplication KCBApp) {
        String label = "SPREAD THE CHEER";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.tools_link_title_spreadcheer_fr);
        } else {
            label = "SPREAD THE CHEER";
        }

        return label;
    }
    
    /**
     * Tools link title for rating. getToolsLinkSummary_RateUs supplies the line shown under it.
     */
    public static String getToolsLinkTitle_RateUs(Context context,
            MyApplication KCBApp) {
        String label = "RATE US";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.tools_link_title_rateus_fr);
        } else {
            label = "RATE US";
        }

        return label;
    }
    
    /**
     * Summary under the loan calculator link. It reuses the "loancalculcator" spelling in its
     * resource key.
     */
    public static String getToolsLinkSummary_LoanCalculator(Context context,
            MyApplication KCBApp) {
        String label = "Estimate loan monthly payments";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.tools_link_summary_loancalculcator_fr);
        } else {
            label = "Estimate loan monthly payments";
        }

        return label;
    }
    
    /**
     * Summary under the terms link. French comes from tools_link_summary_termsofservice_fr.
     */
    public static String getToolsLinkSummary_TermsOfService(Context context,
            MyApplication KCBApp) {
        String label = "View app terms and conditions";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.tools_link_summary_termsofservice_fr);
        } else {
            label = "View app terms and conditions";
        }

        return label;
    }
    
    /**
     * French is an inline literal here, unlike the other tools summaries, so context is unused and
     * the French text is changed in code.
     */
    public static String getToolsLinkSummary_SpreadCheer(Context context,
            MyApplication KCBApp) {
        String label = "Like the app experience? Please refer a friend";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = "Vous aimez l'expérience de l'application ? Veuillez recommander un ami";
        } else {
            label = "Like the app experience? Please refer a friend";
        }

        return label;
    }
    
    /**
     * Summary under the rating link. French comes from tools_link_summary_rateus_fr.
     */
    public static String getToolsLinkSummary_RateUs(Context context,
            MyApplication KCBApp) {
        String label = "Please take a few minutes to rate us";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.tools_link_summary_rateus_fr);
        } else {
            label = "Please take a few minutes to rate us";
        }

        return label;
    }
    
    /**
     * Action label for an update dialog. French comes from update_app_fr; any other code gets
     * "UPDATE APP".
     */
    public static String getDialogLabel_UpdateApp(Context context,
                                                 MyApplication KCBApp) {
        String label = "UPDATE APP";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.dialog_link_label_update_app_fr);
        } else {
            label = "UPDATE APP";
        }

        return label;
    }
    
    /**
     * Loan type option for the calculator. getLoanLabel_Type_HomeLoan is the other option, with
     * its own resource.
     */
    public static String getLoanLabel_Type_PersonalLoan(Context context,
                                                  MyApplication KCBApp) {
        String label = "Personal Loan";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.loan_label_type_personal_loan_fr);
        } else {
            label = "Personal Loan";
        }

        return label;
    }
    
    /**
     * Second loan type option. French comes from loan_label_type_home_loan_fr.
     */
    public static String getLoanLabel_Type_HomeLoan(Context context,
                                                        MyApplication KCBApp) {
        String label = "Home Loan";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.loan_label_type_home_loan_fr);
        } else {
            label = "Home Loan";
        }

        return label;
    }
    
    /**
     * Full field label for the amount. The _2 variant gives the shorter "AMOUNT" for places where
     * the full label is too long.
     */
    public static String getLoanLabel_LoanAmount(Context context,
                                                    MyApplication KCBApp) {
        String label = "LOAN AMOUNT";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.loan_label_loan_amount_fr);
        } else {
            label = "LOAN AMOUNT";
        }

        return label;
    }
    
    /**
     * Short amount label with its own French resource, so its French text need not be a shortened
     * form of the full label.
     */
    public static String getLoanLabel_LoanAmount_2(Context context,
                                                 MyApplication KCBApp) {
        String label = "AMOUNT";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.loan_label_loan_amount_2_fr);
        } else {
            label = "AMOUNT";
        }

        return label;
    }
    
    /**
     * Full rate label. getLoanLabel_InterestRate_2 returns "RATE" from a separate resource.
     */
    public static String getLoanLabel_InterestRate(Context context,
                                                 MyApplication KCBApp) {
        String label = "INTEREST RATE";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.loan_label_interest_rate_fr);
        } else {
            label = "INTEREST RATE";
        }

        return label;
    }
    
    /**
     * Short rate label. French comes from loan_label_interest_rate_2_fr.
     */
    public static String getLoanLabel_InterestRate_2(Context context,
                                                   MyApplication KCBApp) {
        String label = "RATE";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.loan_label_interest_rate_2_fr);
        } else {
            label = "RATE";
        }

        return label;
    }
    
    /**
     * Full period label whose English text names months as the unit. The short _2 variant drops
     * the unit.
     */
    public static String getLoanLabel_Period(Context context,
                                                     MyApplication KCBApp) {
        String label = "PERIOD(Months)";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.loan_label_period_fr);
        } else {
            label = "PERIOD(Months)";
        }

        return label;
    }
    
    /**
     * Short period label with no unit. French comes from loan_label_period_2_fr.
     */
    public static String getLoanLabel_Period_2(Context context,
                                           MyApplication KCBApp) {
        String label = "PERIOD";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.loan_label_period_2_fr);
        } else {
            label = "PERIOD";
        }

        return label;
    }
    
    /**
     * Repayment label whose English text carries "(pm)". French comes from
     * loan_label_repayment_fr.
     */
    public static String getLoanLabel_Repayment(Context context,
                                              MyApplication KCBApp) {
        String label = "REPAYMENT (pm)";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.loan_label_repayment_fr);
        } else {
            label = "REPAYMENT (pm)";
        }

        return label;
    }
    
    /**
     * Label for the total paid across the loan term. getLoanResultLabel_Total is the shorter
     * result-line form.
     */
    public static String getLoanLabel_PaymentsOverTerm(Context context,
                                              MyApplication KCBApp) {
        String label = "PAYMENTS OVER TERM";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.loan_label_payments_over_term_fr);
        } else {
            label = "PAYMENTS OVER TERM";
        }

        return label;
    }
    
    /**
     * Label for interest across the term. getLoanResultLabel_Interest is the shorter result-line
     * form.
     */
    public static String getLoanLabel_InterestOverTerm(Context context,
                                                           MyApplication KCBApp) {
        String label = "INTEREST OVER TERM";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.loan_label_interest_over_term_fr);
        } else {
            label = "INTEREST OVER TERM";
        }

        return label;
    }
    
    /**
     * Result-line labels end with a colon in English. The French resources hold their own
     * punctuation.
     */
    public static String getLoanResultLabel_Monthly(Context context,
                                                       MyApplication KCBApp) {
        String label = "MONTHLY:";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.loan_result_label_monthly_fr);
        } else {
            label = "MONTHLY:";
        }

        return label;
    }
    
    /**
     * Result label for the total. French comes from loan_result_label_total_fr.
     */
    public static String getLoanResultLabel_Total(Context context,
                                                       MyApplication KCBApp) {
        String label = "TOTAL:";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.loan_result_label_total_fr);
        } else {
            label = "TOTAL:";
        }

        return label;
    }
    
    /**
     * Result label for interest. French comes from loan_result_label_interest_fr.
     */
    public static String getLoanResultLabel_Interest(Context context,
                                                       MyApplication KCBApp) {
        String label = "INTEREST:";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.loan_result_label_interest_fr);
        } else {
            label = "INTEREST:";
        }

        return label;
    }
   
    /**
     * First product category label. Accounts, cards, loans, SME and corporate each map to their
     * own apply_now_products resource.
     */
    public static String getApplyNowProductsLabel_Accounts(Context context,
                                                     MyApplication KCBApp) {
        String label = "ACCOUNTS";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.apply_now_products_label_accounts_fr);
        } else {
            label = "ACCOUNTS";
        }

        return label;
    }
    
    /**
     * Product category label for cards. French comes from apply_now_products_label_cards_fr.
     */
    public static String getApplyNowProductsLabel_Cards(Context context,
                                                           MyApplication KCBApp) {
        String label = "CARDS";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.apply_now_products_label_cards_fr);
        } else {
            label = "CARDS";
        }

        return label;
    }
    
    /**
     * Product category label for loans. French comes from apply_now_products_label_loans_fr.
     */
    public static String getApplyNowProductsLabel_Loans(Context context,
                                                           MyApplication KCBApp) {
        String label = "LOANS";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.apply_now_products_label_loans_fr);
        } else {
            label = "LOANS";
        }

        return label;
    }
    
    /**
     * Category label whose English text is an abbreviation and is returned as written.
     */
    public static String getApplyNowProductsLabel_SME(Context context,
                                                           MyApplication KCBApp) {
        String label = "SME";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.apply_now_products_label_sme_fr);
        } else {
            label = "SME";
        }

        return label;
    }
    
    /**
     * Last product category label. French comes from apply_now_products_label_corporate_fr; any
     * other code gets "CORPORATE".
     */
    public static String getApplyNowProductsLabel_Corporate(Context context,
                                                      MyApplication KCBApp) {
        String label = "CORPORATE";

        if (KCBApp.getUser_2().getPreferredLanguageCode().equals("FR")) {
            label = context.getResources()
                    .getString(R.string.apply_now_products_label_corporate_fr);
        } else {
            label = "CORPORATE";
        }

        return label;
    }
}
