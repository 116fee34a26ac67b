/*
 * Sends the user's question two ways at once: a Parse cloud function call named "mymail" that
 * carries the title and body, and a "Questions" object saved with the current user's id, email and
 * username. Submit acts only when the body is non-empty. Only success of the cloud call shows the
 * thank-you dialog, and that dialog's OK button closes the screen; errors from either call show
 * their message.
 */
package com.cyvelin.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.HashMap;

public class ActivitySettingsContactUs extends MasterActivity{

    private EditText _etQuestionTitle;
    private EditText _etQuestion;
    private Button _btnSubmit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        initActionBar("Contact Us", ACTIONBAR_BACK_BUTTON_VISIBLE, ACTIONBAR_NO_DOT_MENU, ACTIONBAR_HOME_VIEW_NO_CLICK);

        attachWidgets();

    }

    private void attachWidgets() {
        _etQuestionTitle = (EditText) findViewById(R.id.editText_contact_question_title);
        _etQuestion = (EditText) findViewById(R.id.editText_contact_question);

        _btnSubmit = (Button) findViewById(R.id.button_profile_like_submit);
        _btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty body does nothing and shows no message; the title may be left empty.
                if(!_etQuestion.getText().toString().equalsIgnoreCase("")) {
                    createParseContact();
                }
            }
        });
    }


    private void createParseContact()
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("parse_user_question_title", _etQuestionTitle.getText().toString());
        params.put("parse_user_question", _etQuestion.getText().toString());

        // The returned string is ignored; only whether an error came back decides the outcome.
        ParseCloud.callFunctionInBackground("mymail", params, new FunctionCallback<String>() {
            public void done(String ratings, ParseException e) {
                if (e == null) {
                    displaySuccess();
                } else {
                    masterDisplayDialog("Alert!", e.getMessage());
                }
            }
        });

        // A current session user is required, because its id, email and username are copied into
        // the record.
        ParseUser parseUser = ParseUser.getCurrentUser();
        ParseObject userQuestion = new ParseObject("Questions");
        userQuestion.put("parse_user", parseUser.getObjectId());
        userQuestion.put("parse_user_email", parseUser.getEmail());
        userQuestion.put("parse_user_name", parseUser.getUsername());
        userQuestion.put("parse_user_question_title", _etQuestionTitle.getText().toString());
        userQuestion.put("parse_user_question", _etQuestion.getText().toString());

        // success shows once the mail is sent; a failed save is shown too
        userQuestion.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                if (e != null) {
                    masterDisplayDialog("Alert!", e.getMessage());
                }
            }
        });
    }

    private void displaySuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Message sent");
        builder.setMessage("Thanks, we will get back to you soon!");
        // Because the dialog is cancelable, Back closes it without running onClick, so the screen
        // stays open; only OK finishes the activity.
        builder.setCancelable(true);
        builder.setNeutralButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        closeActivity();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void closeActivity(){finish();}
}
