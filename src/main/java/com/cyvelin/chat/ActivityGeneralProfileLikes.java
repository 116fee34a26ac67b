/*
 * Lets the signed-in user edit their interests text. On create it loads the stored user record
 * through StorageBox and pre-fills the field, and the submit button writes the new text back
 * through StorageBox and closes the screen.
 */
package com.cyvelin.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvovan.utillss.StorageBox;
import com.zenvovan.utillss.User;

public class ActivityGeneralProfileLikes extends MasterActivity{

	private Button _btnSubmit;
	private EditText _etLikes;
	private StorageBox _storageBox = new StorageBox();
	private User _user = new User();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_profile_likes);
		initActionBar("You Like", ACTIONBAR_BACK_BUTTON_VISIBLE, ACTIONBAR_NO_DOT_MENU, ACTIONBAR_HOME_VIEW_NO_CLICK);
		// attachWidgets must run before getUserData because it assigns _etLikes, which getUserData
		// writes into.
		attachWidgets();
		getUserData();
		
	}

	private void getUserData(){
		_user = _storageBox.getUsersData(this);
		// The values "" and "not set" (any case) count as no interests, so the field is left blank
		// rather than filled with them.
		if((!_user.getUserInterests().equalsIgnoreCase("")) && (!_user.getUserInterests().equalsIgnoreCase("not set"))){
			_etLikes.setText(_user.getUserInterests());
		}
	}
	
	private void attachWidgets(){
		_etLikes = (EditText) findViewById(R.id.editText_likes_text);
		_btnSubmit = (Button) findViewById(R.id.button_profile_like_submit);
		_btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty field does nothing and keeps the screen open, so the stored interests
				// can't be set to blank from here; whitespace-only text still passes and is saved.
				if(!_etLikes.getText().toString().equalsIgnoreCase("")){
					saveLikeText();
					finish();
				}
			}
		});
	}
	
	private void saveLikeText(){
		_storageBox.setLikes(this, _etLikes.getText().toString());
	}
}
