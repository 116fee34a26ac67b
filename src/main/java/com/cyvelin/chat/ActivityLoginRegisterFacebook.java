/*
 * Collects a username, an email typed twice, a birth date and a terms agreement, then writes them
 * onto the current Parse session user and saves it. Register first checks connectivity;
 * validateRegisterDetails then runs its checks in order and calls createNewParseUser only when all
 * of them pass. setDateValue fills the birth-date box and also keeps the date parts, which
 * createNewParseUser reads back to build the stored birth date. A successful save stores the user
 * locally and opens the photo-registration screen; a failure shows the error message in a dialog.
 */
package com.cyvelin.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovan.utillss.NetworkUtils;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityLoginRegisterFacebook extends MasterActivity{

    private EditText _etUsername;
    private EditText _etEmail;
    private EditText _etEmailConfirm;
    private EditText _etDOB;
    private TextView _tvTermsAndConditions;
    private Button _btnTermsAndConditions;
    private Button _btnRegister;

    /**
     * The terms button toggles this flag, and registration is refused while it is false.
     */
    private boolean _boolDidAgreeTerms = false;
    private boolean isFirstTimeViewingTerms = true;

    /**
     * Only setDateValue writes these, so they stay 0 until a date is picked; the month counts from
     * 0, as java.util.Date does.
     */
    private int _day;
    private int _month;
    private int _year;

    NetworkUtils connectiond;

    ParseUser user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register_facebook);
        initActionBar("Facebook Register", ACTIONBAR_BACK_BUTTON_VISIBLE, ACTIONBAR_NO_DOT_MENU, ACTIONBAR_HOME_VIEW_NO_CLICK);

        connectiond  = new NetworkUtils(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        attachwidgets();
        setupFonts();
    }

    private void attachwidgets() {
        _etUsername = (EditText) findViewById(R.id.editText_register_username);
        _etEmail = (EditText) findViewById(R.id.editText_register_email);
        _etEmailConfirm = (EditText) findViewById(R.id.editText_register_email_confirm);
        _etDOB = (EditText) findViewById(R.id.editText_register_dob);
        _etDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissKeyBoard();
                masterDisplayDatePickerFacebook(v);
            }
        });

        _btnTermsAndConditions = (Button) findViewById(R.id.button_accept_terms);
        _btnTermsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the agreement and swaps the button background, so the drawable
                // always matches _boolDidAgreeTerms.
                if (!_boolDidAgreeTerms) {
                    _boolDidAgreeTerms = true;
                    _btnTermsAndConditions.setBackgroundResource(R.drawable.img_button_round_clicked);
                }else {
                    _boolDidAgreeTerms = false;
                    _btnTermsAndConditions.setBackgroundResource(R.drawable.img_button_round);
                }
            }
        });

        _tvTermsAndConditions = (TextView) findViewById(R.id.textView_terms_and_conditions);
        _tvTermsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ActivityLoginRegisterTerms.class);
                startActivity(intent);
            }
        });

        _btnRegister = (Button) findViewById(R.id.button_register);
        _btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // When there is no connection, nothing is validated or saved and only a toast
               // appears.
               if(connectiond.isConnectingToInternet()) {
                   validateRegisterDetails();
               }
                else{
                   Toast.makeText(ActivityLoginRegisterFacebook.this, "Internet connectivity is required", Toast.LENGTH_LONG).show();
               }
            }
        });
    }

    private void setupFonts() {
        _tvTermsAndConditions.setTypeface(masterGetTypeFace());
    }

    private void dismissKeyBoard()
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when an input is accepting text, using the window token of the
        // focused view.
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
        }
    }

    private void validateRegisterDetails() {

        // Checks run from top to bottom, and the first failure shows its dialog and ends the run;
        // only exactly empty text fails, so a value of spaces passes.
        if(_etUsername.getText().toString().equalsIgnoreCase(""))
        {
            masterDisplayDialog("Alert!", "Enter a username");
        }
        else if(_etEmail.getText().toString().equalsIgnoreCase(""))
        {
            masterDisplayDialog("Alert!", "Enter a email");
        }
        else if(_etEmailConfirm.getText().toString().equalsIgnoreCase(""))
        {
            masterDisplayDialog("Alert!", "Enter a email");
        }
        else if(!_etEmail.getText().toString().equalsIgnoreCase(_etEmailConfirm.getText().toString()))
        {
            masterDisplayDialog("Alert!", "Email Addresses do not match");
        }
        else if(_etDOB.getText().toString().equalsIgnoreCase(""))
        {
            masterDisplayDialog("Alert!", "Enter your date of birth");
        }
        else if(!_boolDidAgreeTerms)
        {
            masterDisplayDialog("Alert!", "You must accept the terms and conditions");
        }
        else
        {
            createNewParseUser();
        }
    }


    /**
     * Keeps the date parts for createNewParseUser and writes the formatted date into the DOB box,
     * which is the text the DOB check tests.
     */
    public void setDateValue(int year, int month, int day) {
        _day = day;
        _month = month;
        _year = year;
        // Date expects the year as an offset from 1900
        Date date = new Date(year-1900, month, day);
        Calendar cal = DateToCalendar(date);
        // Example: setDateValue(1990, 0, 21) gives 21 January 1990 with suffix "st", and the box
        // shows " 21st January 1990", including the leading space from the pattern.
        _etDOB.setText(getCurrentDateInSpecificFormat(cal));
    }

    public static Calendar DateToCalendar(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    private String getCurrentDateInSpecificFormat(Calendar currentCalDate) {
        String dayNumberSuffix = getDayNumberSuffix(currentCalDate.get(Calendar.DAY_OF_MONTH));
        // Quoting the suffix makes SimpleDateFormat copy it as literal text instead of reading its
        // letters as pattern fields.
        DateFormat dateFormat = new SimpleDateFormat(" d'"+ dayNumberSuffix +"' MMMM yyyy");
        return dateFormat.format(currentCalDate.getTime());
    }

    private String getDayNumberSuffix(int day) {
        // Days 11, 12 and 13 take "th" even though they end in 1 to 3; for other days the last
        // digit decides, so 22 gives "nd", 23 gives "rd" and 31 gives "st".
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    private void createNewParseUser()
    {
        masterDisplayProgress();

        // The installation is saved in its own background call, before the user save; its result
        // is neither awaited nor checked.
        setInstallation();


        // Edits the existing session user instead of creating one, so a current user must already
        // exist; the fields that follow are default profile settings, with an age range of 18 to
        // 48.
        user = ParseUser.getCurrentUser();
        user.setUsername(_etUsername.getText().toString());
        user.setEmail(_etEmail.getText().toString());
        user.setPassword(generatePassword());
        user.put("user_ethnicity", "Not set");
        user.put("user_figure", "Not set");
        user.put("user_likes", "Not set");
        user.put("user_height", 0);
        user.put("account_views", 0);
        user.put("user_smoker_status", false);
        user.put("user_private_viewing", false);
        user.put("user_only_search_opposite_gender", true);
        user.put("user_visible", true);
        user.put("username_screen", _etUsername.getText().toString());
        user.put("user_lower_age_range", 18);
        user.put("user_upper_age_range", 48);
        // Rebuilds the birth date from the stored parts, set to 01:01 local time on that day.
        user.put("dob", new Date(_year-1900, _month, _day, 1, 1));


        user.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                // The progress indicator is cleared before the branch, so it closes on success and
                // on failure.
                masterDismissProgress();

                if (e == null)
                {
                    masterStoreUser(getApplicationContext(), user);
                    Intent intent = new Intent(getApplicationContext(), ActivityLoginRegisterImage.class);
                    intent.putExtra("shouldShowBack", false);
                    startActivity(intent);
                }
                else
                {
                    masterDisplayDialog("ALert!", e.getMessage());
                }
            }
        });
    }

    private static String generatePassword() {
        // 130 random bits written in base 32 give at most 26 characters (130 / 5), and fewer when
        // the top bits are zero; the password is not shown to the user or kept by this class.
        return new BigInteger(130, new SecureRandom()).toString(32);
    }

    /**
     * Tags this device's Parse installation with the entered email and a discoverable flag.
     */
    protected void setInstallation(){
        ParseInstallation i = ParseInstallation.getCurrentInstallation();
        i.put("email", _etEmail.getText().toString());
        i.put("user_discovereble", true);


        i.saveInBackground();
    }



}
