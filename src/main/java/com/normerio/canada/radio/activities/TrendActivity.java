/*
 * Shows a two-column grid of trending radio stations fetched as JSON from a remote endpoint, lets
 * the user filter it by name from a toolbar search, and starts playback of a tapped station.
 * onCreate sets up the views, an optional banner ad, the shared player service and the toolbar,
 * then sends the trend request. The success handler parses the body with Gson, saves the list
 * through ListPreference and attaches TrendAdapter. The adapter and its click handler work on the
 * same listTrendModel object. A tap copies the chosen station into static Constant fields and
 * starts the playback and notification services, then either opens PlayerActivity or shows an ad.
 * While the screen is resumed, a local broadcast can end the whole app once the sleep timer has
 * finished.
 */
package com.normerio.canada.radio.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.normerio.canada.radio.AppController;
import com.normerio.canada.radio.R;
import com.normerio.canada.radio.constants.Constant;
import com.normerio.canada.radio.model.Model_Stations;
import com.normerio.canada.radio.model.TrendModel;
import com.normerio.canada.radio.services.Notification_Service;
import com.normerio.canada.radio.services.RadiophonyService;
import com.normerio.canada.radio.utility.GDPR;
import com.normerio.canada.radio.utility.ListPreference;
import com.normerio.canada.radio.utility.MyPreference;
import com.normerio.canada.radio.utility.SleepCounter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TrendActivity extends AppCompatActivity {

    public static String STREAM_URL = "stream_url";
    public static String COPA_MESSAGE = "home";
    public static String RECIEVER_NOTI_PLAYPAUSE = "com.sekhontech.noti.playpause";
    public static String IMAGE_URL = "image_url";
    public static String POSITION = "position";

    RadiophonyService service;
    Toolbar toolbar;
    RecyclerView recyclerView,recTrend;
    SleeperTimeBroadcast mSTimeBroadcast;
    TextView tv_nofav;
    List<Model_Stations> list_stations;
    TrendAdapter trendAdapter;
    TrendAdapter adapter;
    List<TrendModel> listTrendModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first, because SetupToolBar needs toolbar, and the request callbacks
        // need recTrend and listTrendModel.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trend);

        initView();
        LoadAd();
        SetService();
        SetupToolBar();
        callTrendApi();

    }

    public void SetService() {
        service = RadiophonyService.getInstance();
    }

    /**
     * setSupportActionBar installs the toolbar found in initView, so getSupportActionBar below
     * returns it rather than null.
     */
    public void SetupToolBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.settitle_trend));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.back_nav);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * The banner is requested only when AppController.THIS_GOOGLE_ISP is false. The listener shows
     * the view once an ad arrives and hides it if loading fails.
     */
    public void LoadAd() {
        if (!AppController.THIS_GOOGLE_ISP) {
            final AdView mAdView = findViewById(R.id.adView);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    mAdView.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClosed() {

                }
            });

            // The ad request is built by the GDPR helper from this activity, not directly with
            // AdRequest.Builder.
            AdRequest adRequest = GDPR.getAdRequest(this);
            mAdView.loadAd(adRequest);

        }
    }

    private void initView() {
        recTrend = findViewById(R.id.recTrend);
        // Two vertical columns, so cards stack in two staggered columns.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recTrend.setLayoutManager(staggeredGridLayoutManager);
        toolbar = findViewById(R.id.toolbar);
        listTrendModel=new ArrayList<>();

    }


    /**
     * A modal progress dialog covers the screen from the request until either callback closes it.
     * The response timeout of 60000 ms is 60 seconds.
     */
    private void callTrendApi() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading");
        pd.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setResponseTimeout(60000);

        // The address is Constant.TREND_API followed by a fixed path and query string.
        client.get(Constant.TREND_API + "/radiocanada/index.php/endpoint/trend/all?X-API-KEY=YOUR_API_KEY", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The dialog is closed only while it is showing and the activity is not
                    // destroyed, so a late response after leaving the screen does not touch a dead
                    // window.
                    if (pd != null && pd.isShowing() && !isDestroyed()) {
                        pd.dismiss();
                    }
                    String details = new String(responseBody, "UTF-8");
                    Gson gson=new Gson();
                    // The body must be a JSON array of trend objects. For an empty body Gson
                    // returns null, so asList throws a NullPointerException, and the catch below
                    // only closes the dialog.
                    TrendModel[] trendModels = gson.fromJson(details, TrendModel[].class);
                    // Items are appended rather than replacing the list. This method runs once,
                    // from onCreate.
                    listTrendModel.addAll(Arrays.asList(trendModels));
                    // An empty array creates no adapter, so the grid stays blank and the search
                    // listener skips filtering because trendAdapter stays null.
                    if(!listTrendModel.isEmpty()){
                        // The adapter receives listTrendModel itself, not a copy, so filtering it
                        // later also changes the list the click handler reads.
                        trendAdapter=new TrendAdapter(listTrendModel);
                        ListPreference.getInstance(TrendActivity.this).SaveListTrend(TrendActivity.this,listTrendModel);
                        recTrend.setAdapter(trendAdapter);
                    }
                } catch (UnsupportedEncodingException | JsonSyntaxException | NullPointerException e) {
                    if(pd.isShowing() && !isDestroyed()){
                        pd.dismiss();
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("response", "failure");
                if(pd.isShowing() && !isDestroyed()){
                    pd.dismiss();
                }
                // Concatenating with an empty string turns a null error message into the text
                // "null" instead of failing.
                Toast.makeText(TrendActivity.this, ""+error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(final long bytesWritten, final long totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

        });
    }

    /**
     * list is the live data shown, shared with the activity. temp is a snapshot of every item
     * taken at construction and is the source for all filtering.
     */
    private class TrendAdapter extends RecyclerView.Adapter<TrendAdapter.Holder> {
        List<TrendModel> list;
        List<TrendModel> temp;
        TrendAdapter(List<TrendModel> list){
            this.list=list;
            temp=new ArrayList<>();
            temp.addAll(list);
        }
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_list_row_trend,parent,false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // If a station lacks radio or trend data, the exception is logged and the row keeps
            // whatever was already set on the recycled holder.
            try{
                holder.tv_station_name.setText(list.get(position).getRadio().getName());
                Picasso.get().load(list.get(position).getRadio().getImageUrl()).into(holder.iv_station);
                holder.tv_station_count.setText(list.get(position).getTrend().getCount());
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Clears list and refills it from temp with items whose name, lowercased in the default
         * locale, contains the lowercased text. For example, "JAZZ" keeps a station named "Smooth
         * Jazz FM", and an empty string restores every item.
         */
        public void filter(String text){
            text= text.toLowerCase(Locale.getDefault());
            if(list!=null){
                list.clear();
            }
            if(text.length()==0){
                list.addAll(temp);

            }else {
                for (TrendModel s:temp) {
                    if(s.getRadio().getName().toLowerCase(Locale.getDefault()).contains(text)){
                        list.add(s);
                    }
                }
            }
            // Every row is rebound, since any number of items may have been added or removed.
            notifyDataSetChanged();
        }

        public class Holder extends RecyclerView.ViewHolder {
            TextView tv_station_name,tv_station_count;
            ImageView iv_station,iv_play;
            public Holder(View itemView) {
                super(itemView);
                tv_station_name = itemView.findViewById(R.id.tv_station_name);
                iv_station = itemView.findViewById(R.id.iv_station);
                iv_play = itemView.findViewById(R.id.iv_play);
                tv_station_count=itemView.findViewById(R.id.tv_station_count);
                // getAdapterPosition indexes listTrendModel, which is the filtered list after a
                // search, so the tapped row and the chosen station match.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Constant.RADIO_STATION_NAME = listTrendModel.get(getAdapterPosition()).getRadio().getName();
                        Constant.STREAMING_URL = listTrendModel.get(getAdapterPosition()).getRadio().getRadioUrl();
                        Constant.CURRENT_POSITION = getAdapterPosition();
                        Constant.IMAGE_URL = listTrendModel.get(getAdapterPosition()).getRadio().getImageUrl();
                        Constant.IS_PLAYING = true;

                        // The station is rebuilt as a Model_Stations from the values just stored
                        // in Constant, because the service is initialized with that type.
                        Model_Stations modelStations=new Model_Stations();
                        modelStations.setName(Constant.RADIO_STATION_NAME);
                        modelStations.setRadioUrl(Constant.STREAMING_URL);
                        modelStations.setImage_url(Constant.IMAGE_URL);
                        List<Model_Stations> listModelStations=new ArrayList<>();
                        listModelStations.add(modelStations);

                        // The sticking action is sent to the playback service before it is
                        // initialized with the station, and then to the notification service.
                        Intent i = new Intent(TrendActivity.this, RadiophonyService.class);
                        i.setAction(Constant.ACTION_ENABLE_STICKING);
                        startService(i);
                        RadiophonyService.initialize(getApplicationContext(),modelStations,1);
                        Intent noti = new Intent(TrendActivity.this, Notification_Service.class);
                        noti.setAction(Constant.ACTION_ENABLE_STICKING);
                        startService(noti);
                        // Random number from 1 to 50; high values show an ad instead of opening the player
                        int rand_number = (int) (Math.random() * 50.0 + 1.0);
                        final Intent intent = new Intent(TrendActivity.this, PlayerActivity.class);
                        intent.putExtra("from","trend");

                        // rand_number is uniform over 1 to 50, so values 39 to 50 (12 of 50, about
                        // 24 percent) show an ad instead of opening the player. On an emulator the
                        // player always opens. In the ad branch the intent is built but not
                        // started.
                        if (rand_number > 38 && !AppController.THIS_EMULATOR) {
                            HomeActivity.showAdsImmediatly();
                        } else {
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }
    /**
     * Reaches the SearchView's internal text field by its AppCompat id to make the hint and the
     * typed text white at size 16.
     */
    private void changeSearchViewTextColor(ViewGroup view) {
        SearchView.SearchAutoComplete complete= view.findViewById(R.id.search_src_text);
        complete.setHintTextColor(getResources().getColor(android.R.color.white));
        complete.setTextSize(16);
        complete.setTextColor(Color.WHITE);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.mymenu, menu);
        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        // The SearchView is created in code with the action bar's themed context and installed as
        // the collapsible action view of the search item.
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint("Search stations");
        MenuItemCompat.setShowAsAction(myActionMenuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(myActionMenuItem, searchView);
        changeSearchViewTextColor(searchView);
        // This replaces the plain hint set above with the string resource wrapped in an HTML font
        // tag, which colours the hint white.
        searchView.setQueryHint(Html.fromHtml("<font color = #FFFFFF>" + this.getResources().getString(R.string.search_stations) + "</font>"));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                System.out.println("search query submit");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                System.out.println("tap");
                // Filtering runs only while the grid is visible and an adapter exists, which
                // happens only after a non-empty response.
                if (recTrend.getVisibility() == View.VISIBLE && trendAdapter!=null) {
                    trendAdapter.filter(newText);
                }
                // Returning false leaves the default behaviour of the SearchView in place.
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver of the previous resume is replaced, not added to.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
        mSTimeBroadcast = new SleeperTimeBroadcast();
        // The new receiver is registered only when the stored count equals 1. Otherwise it stays
        // unregistered, and the next resume's unregister call is harmless.
        if (MyPreference.getInstance(TrendActivity.this).getCount() == 1)
            LocalBroadcastManager.getInstance(getApplicationContext()).
                    registerReceiver(mSTimeBroadcast, new IntentFilter(HomeActivity.COPA_MESSAGE));
    }
    /**
     * When the message arrives after SleepCounter reports the timer finished, it closes every
     * activity in the task and then kills the app process. Otherwise it only logs.
     */
    private class SleeperTimeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (SleepCounter.timer_finished) {
                finishAffinity();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } else {
                Log.d("finish!", "finish!");
            }
        }
    }
}
