/*
 * Shows and edits the user's detailed profile, keeping each value in a StorageBox store and the
 * widgets in step with it. onCreate binds widgets and click handlers once. onResume reloads the
 * stored User into _user and then repaints button states, texts and fonts from it, so values
 * changed on other screens appear on return. Toggle buttons write their new state straight to
 * storage and swap the button background, while the public setters store a picked ethnicity,
 * figure or height and update its label. The age range is chosen in two chained dialogs, lower
 * then higher, and the two bounds are saved together.
 */
package com.cyvelin.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvovan.utillss.StorageBox;
import com.zenvovan.utillss.User;

import java.util.ArrayList;

public class ActivityGeneralProfileDetailed extends MasterActivity {

	/**
	 * Snapshot of stored profile data, only as fresh as the last getUserData call; onResume and
	 * the opposite-sex toggle make that call.
	 */
	private User _user;

	/**
	 * Variables to widgets.
	 */

	private Button _btnSmoker, _btnEthnic, _btnFigure, _btnHeight, _btnDisplayOppositeSexOnly, _btnDisplayAgeRange;

	private TextView _tvAge, _tvName, _tvEthnic, _tvInterests, _tvlblSmoker, _tvEthnicSelection, _tvfigureSelection,
			_tvHeightSelection, _tvLabelDisplayOppositeSex, _tvlblInterests, _tvlblFigure, _tvlblHeight;

	private ImageView _ivBtnEditInterest;

	/**
	 * Shared store for most reads and writes on this screen; persistAgeRange creates its own
	 * instance instead.
	 */
	private StorageBox _storagebox = new StorageBox();

	/**
	 * Age range variables
	 */
	private int _intLowerAgeRange, _intHigherAgeRange;

	/**
	 * Overrides.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profile_detailed);
		initActionBar("Detailed Profile", ACTIONBAR_BACK_BUTTON_VISIBLE, ACTIONBAR_NO_DOT_MENU, ACTIONBAR_HOME_VIEW_NO_CLICK);
		attachWidgets();
		setupClickListeners();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// getUserData must run first because the button-state and text setup below read _user,
		// which is null until loaded.
		getUserData();
		setUpInitialButtonStates();
		setupEditTexts();
		setupFonts();
	}

	/**
	 * Attaching widgets
	 */
	private void attachWidgets() {

		_tvName = (TextView) findViewById(R.id.textView_dp_name);
		_tvAge = (TextView) findViewById(R.id.textView_dp_age);

		_tvlblInterests = (TextView) findViewById(R.id.textView_dp_lbl_interests);
		_tvInterests = (TextView) findViewById(R.id.textView_dp_interests);

		_tvlblSmoker = (TextView) findViewById(R.id.textView_dp_lbl_smoker);

		_tvEthnic = (TextView) findViewById(R.id.textView_dp_lbl_ethnicity);
		_tvEthnicSelection = (TextView) findViewById(R.id.textView_dp_ethnicity);

		_tvlblFigure = (TextView) findViewById(R.id.textView_dp_lbl_figure);
		_tvfigureSelection = (TextView) findViewById(R.id.textView_dp_figure);

		_tvlblHeight = (TextView) findViewById(R.id.textView_dp_lbl_height);
		_tvHeightSelection = (TextView) findViewById(R.id.textView_dp_height);

		_ivBtnEditInterest = (ImageView) findViewById(R.id.imageView_edit_interests);

		_btnSmoker = (Button) findViewById(R.id.button_dp_smoker);
		_btnEthnic = (Button) findViewById(R.id.button_dp_ethnicity);
		_btnFigure = (Button) findViewById(R.id.button_dp_figure);
		_btnHeight = (Button) findViewById(R.id.button_dp_height);
		_btnDisplayOppositeSexOnly = (Button) findViewById(R.id.button_profile_opposite_sex);
		_tvLabelDisplayOppositeSex = (TextView) findViewById(R.id.textView_profile_opposite_sex);

		_btnDisplayAgeRange = (Button) findViewById(R.id.button_profile_age_range);
	}

	/**
	 * Click listener to buttons
	 */
	private void setupClickListeners() {

		_btnSmoker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current flag is read fresh from storage rather than from _user, so repeated
				// taps keep flipping the stored value even though _user is not reloaded here.
				if (_storagebox.getUsersData(getApplicationContext()).isUserIsSmoker()) {
					_btnSmoker.setBackgroundResource(R.drawable.img_button_round);
					_storagebox.setSmokerStatus(getBaseContext(), false);
				} else {
					_btnSmoker.setBackgroundResource(R.drawable.img_button_round_clicked);
					_storagebox.setSmokerStatus(getApplicationContext(), true);
				}
			}
		});

		_btnDisplayOppositeSexOnly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The decision uses the cached _user, which is why getUserData runs after the
				// write below. Without that reload, a second tap would read the old value and
				// write the same state again.
				if (_user.isUserOnlySearchSameGender()) {
					_btnDisplayOppositeSexOnly.setBackgroundResource(R.drawable.img_button_round);
					_storagebox.setOnlySearchOppositeGender(getBaseContext(), false);
				} else {
					_btnDisplayOppositeSexOnly.setBackgroundResource(R.drawable.img_button_round_clicked);
					_storagebox.setOnlySearchOppositeGender(getBaseContext(), true);
				}

				/**
				 * get new user data again
				 */
				getUserData();

			}
		});

		_btnEthnic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * display the dialog
				 */
				masterDisplayEthnicDialog();
			}
		});

		_btnFigure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * display the dialog
				 */
				masterDisplayFigureDialog();
			}
		});

		_btnHeight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * display the dialog
				 */
				masterDisplayHeightDialog();
			}
		});

		_ivBtnEditInterest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Interests are edited on another screen; the reload in onResume refreshes the
				// interests text on return.
				Intent intent = new Intent(getApplicationContext(), ActivityGeneralProfileLikes.class);
				startActivity(intent);
			}
		});

		_btnDisplayAgeRange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the two-step range choice; the higher dialog opens only after a lower row
				// is tapped.
				displayAgePickerLower();
			}
		});

	}

	/**
	 * Setup the edit texts with values.
	 */
	private void setupEditTexts() {
		_tvName.setText(_user.getUserScreenUserName());
		_tvInterests.setText(_user.getUserInterests());
		_tvEthnicSelection.setText(_user.getUserEthicity());
		_tvfigureSelection.setText(_user.getUserFigure());
		// Goes through the same label table as a height picked on screen, so both show one format.
		setHeightLabel(_user.getUserHeight());

		// The age is stored as text and parsed here; a non-numeric value makes Integer.valueOf
		// throw NumberFormatException.
		int age = Integer.valueOf(_user.getUserAge());
		_tvAge.setText(masterGetAgeText(age));
	}

	/**
	 * Applies the shared typeface to every label and value text on each resume.
	 */
	private void setupFonts() {
		_tvName.setTypeface(masterGetTypeFace());
		_tvAge.setTypeface(masterGetTypeFace());
		_tvlblInterests.setTypeface(masterGetTypeFace());
		_tvInterests.setTypeface(masterGetTypeFace());
		_tvlblSmoker.setTypeface(masterGetTypeFace());
		_tvEthnic.setTypeface(masterGetTypeFace());
		_tvEthnicSelection.setTypeface(masterGetTypeFace());
		_tvlblFigure.setTypeface(masterGetTypeFace());
		_tvfigureSelection.setTypeface(masterGetTypeFace());
		_tvlblHeight.setTypeface(masterGetTypeFace());
		_tvHeightSelection.setTypeface(masterGetTypeFace());
		_tvLabelDisplayOppositeSex.setTypeface(masterGetTypeFace());

	}

	/**
	 * Setup initial button states.
	 */
	private void setUpInitialButtonStates() {
		if (_storagebox.getUsersData(getApplicationContext()).isUserIsSmoker()) {
			_btnSmoker.setBackgroundResource(R.drawable.img_button_round_clicked);
		} else {
			_btnSmoker.setBackgroundResource(R.drawable.img_button_round);
		}

		if (_user.isUserOnlySearchSameGender()) {
			_btnDisplayOppositeSexOnly.setBackgroundResource(R.drawable.img_button_round_clicked);
		} else {
			_btnDisplayOppositeSexOnly.setBackgroundResource(R.drawable.img_button_round);
		}
		// Shows the stored bounds as "lower - higher". There is no "48+" case here as in
		// persistAgeRange, so a stored 48/48 pair reads "48 - 48" until a range is picked again.
		_btnDisplayAgeRange.setText(_user.getUserLowerAgeRange() + " - " + _user.getUserHigherAgeRange());
	}

	/**
	 * Get new data
	 */
	private void getUserData() {
		// Replaces _user with a fresh read from storage; the toggles and displays that read _user
		// depend on this call.
		_user = _storagebox.getUsersData(this);
	}

	/**
	 * Updates the label at once and persists the choice; _user is not reloaded, so it keeps the
	 * old value until the next resume.
	 */
	public void setEthnicSelection(String origin) {
		_tvEthnicSelection.setText(origin);
		_storagebox.setUserEthnic(this, origin);
	}

	public void setFigureSelection(String figure) {
		_tvfigureSelection.setText(figure);
		_storagebox.setUserFigure(this, figure);
	}

	/**
	 * Stores first and then formats the label, so a value outside setHeightLabel's table is still
	 * saved but leaves the previous label showing.
	 */
	public void setHeightValue(int height) {
		_storagebox.setUserHeight(this, height);
		setHeightLabel(height);
	}

	/**
	 * Maps centimetre values to feet-and-inches labels by exact match; for example, 175 yields
	 * 5'9" (175 cm). Any other value, including 0, changes nothing, so the label keeps its old
	 * text.
	 */
	private void setHeightLabel(int height) {

		if (height == 124) {
			_tvHeightSelection.setText("4'1\" (124 cm)");
		} else if (height == 127) {
			_tvHeightSelection.setText("4'2\" (127 cm)");
		} else if (height == 129) {
			_tvHeightSelection.setText("4'3\" (129 cm)");
		} else if (height == 132) {
			_tvHeightSelection.setText("4'4\" (132 cm)");
		} else if (height == 134) {
			_tvHeightSelection.setText("4'5\" (134 cm)");
		} else if (height == 137) {
			_tvHeightSelection.setText("4'6\" (137 cm)");
		} else if (height == 139) {
			_tvHeightSelection.setText("4'7\" (139 cm)");
		} else if (height == 142) {
			_tvHeightSelection.setText("4'8\" (142 cm)");
		} else if (height == 144) {
			_tvHeightSelection.setText("4'9\" (144 cm)");
		} else if (height == 147) {
			_tvHeightSelection.setText("4'10\" (147 cm)");
		} else if (height == 149) {
			_tvHeightSelection.setText("4'11\" (149 cm)");
		} else if (height == 152) {
			_tvHeightSelection.setText("5'0\" (152 cm)");
		} else if (height == 154) {
			_tvHeightSelection.setText("5'1\" (154 cm)");
		} else if (height == 157) {
			_tvHeightSelection.setText("5'2\" (157 cm)");
		} else if (height == 160) {
			_tvHeightSelection.setText("5'3\" (160 cm)");
		} else if (height == 162) {
			_tvHeightSelection.setText("5'4\" (162 cm)");
		} else if (height == 165) {
			_tvHeightSelection.setText("5'5\" (165 cm)");
		} else if (height == 167) {
			_tvHeightSelection.setText("5'6\" (167 cm)");
		} else if (height == 170) {
			_tvHeightSelection.setText("5'7\" (170 cm)");
		} else if (height == 172) {
			_tvHeightSelection.setText("5'8\" (172 cm)");
		} else if (height == 175) {
			_tvHeightSelection.setText("5'9\" (175 cm)");
		} else if (height == 177) {
			_tvHeightSelection.setText("5'10\" (177 cm)");
		} else if (height == 180) {
			_tvHeightSelection.setText("5'11\" (180 cm)");
		} else if (height == 182) {
			_tvHeightSelection.setText("6'0\" (182 cm)");
		} else if (height == 185) {
			_tvHeightSelection.setText("6'1\" (185 cm)");
		} else if (height == 187) {
			_tvHeightSelection.setText("6'2\" (187 cm)");
		} else if (height == 190) {
			_tvHeightSelection.setText("6'3\" (190 cm)");
		} else if (height == 193) {
			_tvHeightSelection.setText("6'4\" (193 cm)");
		} else if (height == 195) {
			_tvHeightSelection.setText("6'5\" (195 cm)");
		} else if (height == 198) {
			_tvHeightSelection.setText("6'6\" (198 cm)");
		} else if (height == 200) {
			_tvHeightSelection.setText("6'7\" (200 cm)");
		} else if (height == 203) {
			_tvHeightSelection.setText("6'8\" (203 cm)");
		} else if (height == 205) {
			_tvHeightSelection.setText("6'9\" (205 cm)");
		} else if (height == 207) {
			_tvHeightSelection.setText("6'10\" (207 cm)");
		} else if (height == 210) {
			_tvHeightSelection.setText("6'11\" (210 cm)");
		} else if (height == 212) {
			_tvHeightSelection.setText("7'0\" (212 cm)");
		}

	}

	public void displayAgePickerLower() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select interested lower age range");

		// The tapped row index sets the lower bound in steps of six, from index 0 giving 18 up to
		// index 5 giving 48. An index outside 0 to 5 keeps the previous lower value.
		builder.setItems(R.array.age_array, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int location) {
				if (location == 0) {
					_intLowerAgeRange = 18;
				} else if (location == 1) {
					_intLowerAgeRange = 24;
				} else if (location == 2) {
					_intLowerAgeRange = 30;
				} else if (location == 3) {
					_intLowerAgeRange = 36;
				} else if (location == 4) {
					_intLowerAgeRange = 42;
				} else if (location == 5) {
					_intLowerAgeRange = 48;
				}

				// The higher dialog is opened from inside this click, so it always sees the lower
				// value just set.
				displayAgePickerhigher();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void displayAgePickerhigher() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select interested higher age range");

		// Works on a copy of the same resource array as the lower dialog, trimmed so that the
		// higher choices start at the chosen lower row.
		String[] ageArray = getResources().getStringArray(R.array.age_array);
		final ArrayList<String> stringList = new ArrayList<String>();
		for (String item : ageArray) {
			stringList.add(item);
		}
		// removing items from the string array so that higher range will be true
		// according to the limitation.
		if (_intLowerAgeRange == 48) {
			// Removals run from the highest index down so that indices still to be removed do not
			// shift. For a lower bound of 30, remove(1) then remove(0) drops the first two rows,
			// and the list starts at the 30 row. Any other lower value, including the initial 0,
			// keeps the full list.
			stringList.remove(4);
			stringList.remove(3);
			stringList.remove(2);
			stringList.remove(1);
			stringList.remove(0);
		} else if (_intLowerAgeRange == 42) {
			stringList.remove(3);
			stringList.remove(2);
			stringList.remove(1);
			stringList.remove(0);
		} else if (_intLowerAgeRange == 36) {
			stringList.remove(2);
			stringList.remove(1);
			stringList.remove(0);
		} else if (_intLowerAgeRange == 30) {
			stringList.remove(1);
			stringList.remove(0);
		} else if (_intLowerAgeRange == 24) {
			stringList.remove(0);
		}

		// The trimmed copy feeds the dialog, while stringList stays captured so the click can read
		// the label at the tapped position.
		ageArray = stringList.toArray(new String[stringList.size()]);

		builder.setItems(ageArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int location) {

				// A tapped row is mapped back by its label text rather than its index, because
				// trimming shifts positions. For example, with lower 30, location 0 reads "30 -
				// 35" and gives 35. A label matching none of the five ranges gives 48.
				if (location == 0) {
					if (stringList.get(0).equalsIgnoreCase("18 - 23")) {
						_intHigherAgeRange = 23;
					} else if (stringList.get(0).equalsIgnoreCase("24 - 29")) {
						_intHigherAgeRange = 29;
					} else if (stringList.get(0).equalsIgnoreCase("30 - 35")) {
						_intHigherAgeRange = 35;
					} else if (stringList.get(0).equalsIgnoreCase("36 - 41")) {
						_intHigherAgeRange = 41;
					} else if (stringList.get(0).equalsIgnoreCase("42 - 47")) {
						_intHigherAgeRange = 47;
					} else {
						_intHigherAgeRange = 48;
					}
				} else if (location == 1) {
					if (stringList.get(1).equalsIgnoreCase("18 - 23")) {
						_intHigherAgeRange = 23;
					} else if (stringList.get(1).equalsIgnoreCase("24 - 29")) {
						_intHigherAgeRange = 29;
					} else if (stringList.get(1).equalsIgnoreCase("30 - 35")) {
						_intHigherAgeRange = 35;
					} else if (stringList.get(1).equalsIgnoreCase("36 - 41")) {
						_intHigherAgeRange = 41;
					} else if (stringList.get(1).equalsIgnoreCase("42 - 47")) {
						_intHigherAgeRange = 47;
					} else {
						_intHigherAgeRange = 48;
					}
				} else if (location == 2) {
					if (stringList.get(2).equalsIgnoreCase("18 - 23")) {
						_intHigherAgeRange = 23;
					} else if (stringList.get(2).equalsIgnoreCase("24 - 29")) {
						_intHigherAgeRange = 29;
					} else if (stringList.get(2).equalsIgnoreCase("30 - 35")) {
						_intHigherAgeRange = 35;
					} else if (stringList.get(2).equalsIgnoreCase("36 - 41")) {
						_intHigherAgeRange = 41;
					} else if (stringList.get(2).equalsIgnoreCase("42 - 47")) {
						_intHigherAgeRange = 47;
					} else {
						_intHigherAgeRange = 48;
					}
				} else if (location == 3) {
					if (stringList.get(3).equalsIgnoreCase("18 - 23")) {
						_intHigherAgeRange = 23;
					} else if (stringList.get(3).equalsIgnoreCase("24 - 29")) {
						_intHigherAgeRange = 29;
					} else if (stringList.get(3).equalsIgnoreCase("30 - 35")) {
						_intHigherAgeRange = 35;
					} else if (stringList.get(3).equalsIgnoreCase("36 - 41")) {
						_intHigherAgeRange = 41;
					} else if (stringList.get(3).equalsIgnoreCase("42 - 47")) {
						_intHigherAgeRange = 47;
					} else {
						_intHigherAgeRange = 48;
					}
				} else if (location == 4) {
					if (stringList.get(4).equalsIgnoreCase("18 - 23")) {
						_intHigherAgeRange = 23;
					} else if (stringList.get(4).equalsIgnoreCase("24 - 29")) {
						_intHigherAgeRange = 29;
					} else if (stringList.get(4).equalsIgnoreCase("30 - 35")) {
						_intHigherAgeRange = 35;
					} else if (stringList.get(4).equalsIgnoreCase("36 - 41")) {
						_intHigherAgeRange = 41;
					} else if (stringList.get(4).equalsIgnoreCase("42 - 47")) {
						_intHigherAgeRange = 47;
					} else {
						_intHigherAgeRange = 48;
					}
				} else if (location == 5) {
					if (stringList.get(5).equalsIgnoreCase("18 - 23")) {
						_intHigherAgeRange = 23;
					} else if (stringList.get(5).equalsIgnoreCase("24 - 29")) {
						_intHigherAgeRange = 29;
					} else if (stringList.get(5).equalsIgnoreCase("30 - 35")) {
						_intHigherAgeRange = 35;
					} else if (stringList.get(5).equalsIgnoreCase("36 - 41")) {
						_intHigherAgeRange = 41;
					} else if (stringList.get(5).equalsIgnoreCase("42 - 47")) {
						_intHigherAgeRange = 47;
					} else {
						_intHigherAgeRange = 48;
					}
				}
				// Saving happens only after a higher row is tapped; dismissing either dialog
				// leaves storage unchanged, though the lower field may already hold a new value.
				persistAgeRange();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void persistAgeRange() {
		// Writes both bounds together through a new StorageBox rather than the _storagebox field.
		StorageBox storageBox = new StorageBox();
		storageBox.setAgeRange(this, _intLowerAgeRange, _intHigherAgeRange);

		// Only the 48/48 pair gets the "48+" label; for example, 30 and 35 show "30 - 35".
		if (_intLowerAgeRange == 48 && _intHigherAgeRange == 48) {
			_btnDisplayAgeRange.setText("48+");
		} else {
			_btnDisplayAgeRange.setText(_intLowerAgeRange + " - " + _intHigherAgeRange);
		}
	}

}
