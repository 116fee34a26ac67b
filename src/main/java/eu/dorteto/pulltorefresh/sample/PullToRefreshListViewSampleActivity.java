/*
 * Lists nearby users of the Parse backend in a pull-to-refresh list inside a fragment. Each load
 * first asks the getBlockedId cloud function for blocked IDs; its callback then runs
 * fetchParseUsers, which builds one user query from saved preferences and the current user's
 * location, age range and the blocked IDs. The query callback replaces the shared _users list,
 * notifies the adapter, copies each result into a local SQLite table and sends a push. The inner
 * adapter reads _users for every row, and pulling the list calls loadData, which repeats the
 * blocked-ID step and marks the current user as active.
 */
package eu.dorteto.pulltorefresh.sample;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelin.chat.ActivityGeneralUserProfile;
import com.cyvelin.chat.R;
import com.loopj.android.image.SmartImageView;
import com.zenvovan.utillss.DbHelper;
import com.zenvovan.utillss.NetworkUtils;
import com.zenvovan.utillss.SendPushActivity;
import com.zenvovan.utillss.StorageBox;
import com.zenvovan.utillss.TinyDB;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import eu.dorteto.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PullToRefreshListViewSampleActivity extends Fragment {

    /**
     * Shared between the query callback, which swaps in the result list, and the adapter, which
     * reads whichever list is currently assigned.
     */
    private List<ParseUser> _users = new ArrayList<ParseUser>();
    /**
     * Static, so it is shared by every instance; each cloud callback points it at this fragment's
     * blockedUser list itself, so later changes to that list show through it.
     */
    public static List<String> blockedUserforchat = new ArrayList<String>();

    Date upperDate;
    Date lowerDate;
    ParseUser user ;
    StorageBox storageBox;
    ParseGeoPoint parseGeoPoint;
    String userGender;
    String username;
    private String uri;
    private PullToRefreshListView listView;
    NetworkUtils connectiond;
    private DbHelper mHelper;
    private SQLiteDatabase dataBase;
    TinyDB tinyDB;
    private final int idEdit = 1;
    private final int idDelete = 2;
    String userobjId;
    private static final String ARG_POSITION = "position";
    /**
     * Overwritten from TinyDB at the start of every fetchParseUsers call.
     */
    boolean boolOppositeSex =true;
    private Context _mContext;
    SendPushActivity callPush;

    List<String> blockedUser = new ArrayList<String>();

    private PullToRefreshListViewSampleAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Relies on a non-null container; the context kept here is used later by the adapter for
        // inflating rows and building intents.
        _mContext = container.getContext();
        mHelper = new DbHelper(getActivity());
        callPush = new SendPushActivity(getActivity());
        connectiond = new NetworkUtils(getActivity());
        tinyDB = new TinyDB(getActivity());
        // A logged-in Parse user is required, because getObjectId is called on the result straight
        // away.
        user= ParseUser.getCurrentUser();
        userobjId=user.getObjectId();



        // Starts the blocked-ID and fetch chain once; loadData below and onResume each start it
        // again, so several fetches can overlap while the fragment starts, and each one replaces
        // the list.
        getBlockedUser();
        View rootView = inflater.inflate(R.layout.main_new_list, container, false);

        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_to_refresh_listview);


          // The adapter class is abstract with no abstract methods, so an empty anonymous subclass
          // is enough to create it.
          adapter = new PullToRefreshListViewSampleAdapter() {};

        // Runs before setAdapter, so the notify inside has no observer yet; rows appear only once
        // a query callback sets _users.
        adapter.loadData();


        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Do work to refresh the list here.

                adapter.loadData();
                // Hides the refresh indicator after a fixed second, whether or not the background
                // query has returned.
                listView.postDelayed(new Runnable() {
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1000);
            }
        });


        listView.setAdapter(adapter);

        return rootView;
    }


    private void getBlockedUser() {
        // Sends no parameters and reads the result as a list of object-ID strings.
        ParseCloud.callFunctionInBackground("getBlockedId", new HashMap<String, Object>(), new FunctionCallback<List<String>>() {
            @Override
            public void done(List<String> ids, ParseException exception) {
                // On a failed call the previous blocked IDs are kept, and the fetch below still
                // runs with them.
                if (exception == null) {
                    blockedUser.clear();
                    if(ids!=null) {
                        for (int i = 0; i < ids.size(); i++) {
                            blockedUser.add(ids.get(i));
                        }
                    }
                }

                blockedUserforchat=blockedUser;
                fetchParseUsers();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The blocked list is loaded first; its callback runs the fetch.
        if (connectiond.isConnectingToInternet()) {
            getBlockedUser();
        } else {

            Toast.makeText(getActivity(),"Internet connectivity is required",Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Skips reloading the blocked IDs and queries with whatever blockedUser currently holds.
     */
    public void refreshList()
    {
        if (connectiond.isConnectingToInternet()) {
            fetchParseUsers();
        } else {

            Toast.makeText(getActivity(),"Internet connectivity is required",Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Stamps the current user with the present time and sets the active flag, which is what the
     * three-minute user_last_active filter in other users' queries matches against; the save is
     * not awaited.
     */
    private void postLastActiveTime() {

        Date lastActive= new Date();
        ParseUser currentUser=ParseUser.getCurrentUser();
        currentUser.put("user_last_active", lastActive);
        currentUser.put("user_active", true);
        currentUser.saveInBackground();



    }

    public void fetchParseUsers() {
            boolOppositeSex= tinyDB.getBoolean("user_only_search_opposite_gender");
            userGender= tinyDB.getString("user_gender");



            username = user.getUsername();


            // Without a stored location no query is made and the list keeps its current contents.
            if(user.containsKey("user_location")) {
                parseGeoPoint = user.getParseGeoPoint("user_location");



                if(parseGeoPoint != null){

                    ParseQuery<ParseUser> query = ParseUser.getQuery();

                    if (boolOppositeSex) {

                        // Any saved gender other than MALE, compared without case, gets male
                        // results.
                        if(userGender.equalsIgnoreCase("MALE")) {
                            query.whereEqualTo("user_gender", "Female");
                        }else
                        {
                            query.whereEqualTo("user_gender", "Male");
                        }
                    }


                    query.whereEqualTo("user_visible", true);
                    // Date.getYear and setYear use offsets from 1900 consistently, so this
                    // subtracts whole years. With a lower range of 18 and an upper range of 30, a
                    // user matches when born between 30 and 18 years ago, to the day.
                    lowerDate = new Date();
                    lowerDate.setYear(lowerDate.getYear() - Integer.valueOf(user.getInt("user_lower_age_range")));
                    query.whereLessThanOrEqualTo("dob", lowerDate);
                    upperDate = new Date();
                    upperDate.setYear(upperDate.getYear() - Integer.valueOf(user.getInt("user_upper_age_range")));
                    query.whereGreaterThanOrEqualTo("dob", upperDate);
                    // Only users active within the last three minutes
                    Date fs = new Date((new Date().getTime()) - (3000 * 60));
                    query.whereGreaterThan("user_last_active", fs);

                    Log.e("nhi hai block","nhi hai block");
                        // Leaves out every object ID returned by the blocked-ID call.
                        query.whereNotContainedIn("objectId", blockedUser);


                    storageBox = new StorageBox();
                    // The stored view distance is in metres. Only the values 100 to 500 are mapped
                    // to a radius (for example 300 becomes 0.3 km); any other value adds no
                    // distance limit to the query.
                    int distance = storageBox.getUserViewDistance(getActivity());

                    System.out.println("Here");

                    if (distance == 100) {
                        query.whereWithinKilometers("user_location", parseGeoPoint, 0.1);
                    } else if (distance == 200) {

                        query.whereWithinKilometers("user_location", parseGeoPoint, 0.2);
                    } else if (distance == 300) {

                        query.whereWithinKilometers("user_location", parseGeoPoint, 0.3);
                    } else if (distance == 400) {

                        query.whereWithinKilometers("user_location", parseGeoPoint, 0.4);
                    } else if (distance == 500) {
                        Log.e("distance", "distance 599 " +distance);
                        query.whereWithinKilometers("user_location", parseGeoPoint, 0.5);

                    }

                    query.findInBackground(new FindCallback<ParseUser>() {
                        public void done(List<ParseUser> _usersList, ParseException e) {
                            // On a failed query _users is left unchanged, but the loop and the
                            // push below still run over that earlier list.
                            if (e == null) {
                                _users.clear();
                                // Keeps the result list object itself; the clear above empties
                                // only the list that was replaced.
                                _users = _usersList;
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            for (int i = 0; i < _users.size(); i++) {
                                String email = _users.get(i).getString("email");

                                boolean userOppisiteGender = _users.get(i).getBoolean("user_only_search_opposite_gender");

                                String Gender = _users.get(i).getString("user_gender");
                                int lowerrange = _users.get(i).getInt("user_lower_age_range");
                                int upperRange = _users.get(i).getInt("user_upper_age_range");

                                // The database is opened and closed once for each user, and a new
                                // row is inserted for each user on every fetch.
                                dataBase = mHelper.getWritableDatabase();

                                ContentValues values = new ContentValues();

                                values.put("email", email);

                                // Always stores zero in this column.
                                values.put("lname", 0);

                                values.put("lower_range", upperRange);
                                values.put("upper_range", lowerrange);
                                values.put("gender", Gender);
                                values.put("object_id", _users.get(i).getObjectId());

                                // Stored as 1 or 0 because SQLite has no boolean column type.
                                if (userOppisiteGender)
                                    values.put("opposite_gender", 1);
                                else
                                    values.put("opposite_gender", 0);

                                dataBase.insert("user_location", null, values);
                                dataBase.close();

                            }

                            // Called after every query callback, whether the query succeeded or
                            // failed.
                            callPush.sendpush();
                        }
                    });
                }
            }//user geopoint

    }


    /**
     * An inner class, so it reads the fragment's _users, _mContext and helper methods directly.
     */
    public abstract class PullToRefreshListViewSampleAdapter extends BaseAdapter {

        /**
         * Shows the current _users at once through the notify; fresh results arrive later through
         * the query callback.
         */
        public void loadData() {
            getBlockedUser();

            postLastActiveTime();

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return _users.size();
        }

        @Override
        public Object getItem(int position) {
            return _users.get(position);
        }

        @Override
        public long getItemId(int i) {
            // Positions double as row IDs, so they are not stable when the list is replaced.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            // Inflates a row only when no recycled view is offered; otherwise the recycled view is
            // refilled below.
            if (convertView == null) {
                convertView = (LinearLayout) LayoutInflater.from(_mContext).inflate(R.layout.cell_user_close, viewGroup, false);
            }

            final LinearLayout mainll = (LinearLayout) convertView.findViewById(R.id.mainll);
            final ParseUser user = _users.get(position);


            SmartImageView _smiProfile;

            TextView _tvUserName;
            TextView _tvUserDistance;
            TextView _tvUserAgeRange;

            _smiProfile = (SmartImageView) convertView.findViewById(R.id.imageView_list_profile);
            _tvUserName = (TextView) convertView.findViewById(R.id.textView_user_name);
            _tvUserDistance = (TextView) convertView.findViewById(R.id.textView_user_distance);
            _tvUserAgeRange = (TextView) convertView.findViewById(R.id.textView_user_age_range);

            // Loads the profile photo from its Parse file URL, or falls back to a bundled
            // placeholder image.
            if(user.has("photo")) {

                uri = user.getParseFile("photo").getUrl();
                _smiProfile.setImageUrl(uri);
            }
            else {
                _smiProfile.setImageResource(R.drawable.img_sample_profile);
            }

            _tvUserName.setText(user.getString("username_screen"));
            // A missing dob gives the default age of 20, which shows as "18 - 23 years".
            int age = masterGetAge(user.getDate("dob"));
            _tvUserAgeRange.setText(masterGetAgeText(age));

            // The text is set only when both users have a location; otherwise it keeps whatever
            // the view already showed.
            if (ParseUser.getCurrentUser().getParseGeoPoint("user_location") != null && user.getParseGeoPoint("user_location") != null) {
                double distanceKilometers = ParseUser.getCurrentUser().getParseGeoPoint("user_location").distanceInKilometersTo(user.getParseGeoPoint("user_location"));
                double distance = distanceKilometers * 1000;
                // The cast truncates, so 0.2537 km becomes 253.7 and then "253 metres".
                int distanceMeters = (int) distance;
                _tvUserDistance.setText(String.valueOf(distanceMeters) + " metres");
            }

            mainll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(_mContext, ActivityGeneralUserProfile.class);

                    intent.putExtra("_parseUserId", user.getObjectId());
                    intent.putExtra("_parseUserName", user.getUsername());

                    Date date = user.getDate("dob");
                    // The birth date is passed on as text in month/day/year form with a 12-hour
                    // clock and an AM/PM marker.
                    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
                    String today = formatter.format(date);


                    intent.putExtra("_parseUserAge", today);

                    intent.putExtra("account_views", user.getInt("account_views"));

                    intent.putExtra("_parseUserLikes", user.getString("user_likes"));

                    intent.putExtra("_parseUserEthnicity", user.getString("user_ethnicity"));

                    intent.putExtra("_parseUserFigure", user.getString("user_figure"));

                    intent.putExtra("_parseUserHeight", user.getInt("user_height"));

                    intent.putExtra("_parseUserSmoker", user.getBoolean("user_smoker_status"));

                    intent.putExtra("_parseUserEmail", user.getString("email"));

                    startActivity(intent);
                }
            });

            return convertView;
        }

        public class ViewHolder {
            public String id;
            public TextView name;
        }
    }
    /**
     * Maps an age to a six-year bucket; 29 gives "24 - 29 years", and any age under 24, including
     * ones under 18, falls into the first bucket.
     */
    public String masterGetAgeText(int age) {
        String ageText;
        if (age < 24) {
            ageText="18 - 23 years";
        } else if (age < 30) {
            ageText="24 - 29 years";
        } else if (age < 36) {
            ageText="30 - 35 years";
        } else if (age < 42) {
            ageText="36 - 41 years";
        } else if (age < 48) {
            ageText="42 - 47 years";
        } else {
            ageText="48 + years";
        }
        return ageText;
    }

    /**
     * Returns 20 when no birth date is given and throws when the birth date lies after now.
     */
    public int masterGetAge(Date dateOfBirth) {
        int age = 20;
        if (dateOfBirth != null) {
            Calendar today = Calendar.getInstance();
            Calendar birthDate = Calendar.getInstance();
            birthDate.setTime(dateOfBirth);
            if (birthDate.after(today)) {
                throw new IllegalArgumentException("Can't be born in the future");
            }
            // Starts from the plain year difference and then takes off one year if this year's
            // birthday is still ahead. For example, a birth day-of-year of 150 against today's 100
            // differs by 50, which is more than 3, so the first branch applies; birth day-of-year
            // 102 against 100 in the same month falls to the second branch, because day 12 of the
            // month is later than day 10.
            age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);

            // If the birthday is more than 3 days ahead in the year, or in a later month, decrement age one year
            if ( (birthDate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) > 3) || (birthDate.get(Calendar.MONTH) > today.get(Calendar.MONTH ))) {
                age--;

                // If birth date and todays date are of same month and birth day of month is greater than todays day of month then decrement age
            } else if ((birthDate.get(Calendar.MONTH) == today.get(Calendar.MONTH)) && (birthDate.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH ))) {
                age--;
            }
        }
        return age;
    }

}
