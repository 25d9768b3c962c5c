/*
 * Builds the track picker for a slideshow from three sources: online tracks listed in a JSON
 * response fetched with Volley, files already saved in the app's private music folder, and .mp3
 * entries from the device MediaStore. All of them are added to allMusic, which the MusicAdapter
 * shows. onCreate sets up the views, starts a native ad load and runs OnlineMusicFetchTask, whose
 * chained AsyncTasks fill allMusic. Typing in the search box filters allMusic into filteredMusic,
 * and tapping a row runs MusicDownloadTask with that row's path. playMusic plays a preview in a
 * shared MediaPlayer inside a fullscreen dialog, and the activity ends with RESULT_OK from
 * confirmSelection or RESULT_CANCELED on back.
 */
package ph.talrolor.photoslideshowwithmusic;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.talrolor.photoslideshowwithmusic.adapters.MusicAdapter;
import ph.talrolor.photoslideshowwithmusic.model.MusicItem;
import ph.talrolor.photoslideshowwithmusic.utils.AppUtils;
import ph.talrolor.photoslideshowwithmusic.utils.MusicFileManager;
import ph.talrolor.photoslideshowwithmusic.utils.StringDecryptor;
import ph.talrolor.photoslideshowwithmusic.utils.WrapContentLinearLayoutManager;

/**
 * The activity is its own listener for the search box, both buttons, the player seek bar and
 * adapter row clicks, so each callback compares the event source against the stored view fields.
 */
public class AddMusicActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener, SeekBar.OnSeekBarChangeListener,MusicAdapter.MusicItemClickListener{

    /**
     * True while the search box has text and tracks are loaded; onItemClick uses it to decide
     * whether an adapter position indexes filteredMusic or allMusic.
     */
    boolean isSearching = false;
    Button btnBack;
    Button btnClear;

    EditText searchEditText;

    RecyclerView musicList;

    Dialog playerDialog;

    MusicFileManager musicFileManager;
    /**
     * Online tracks parsed from the JSON list, minus those MusicFileManager reports as already
     * downloaded.
     */
    ArrayList<MusicItem> onlineMusic;
    ArrayList<MusicItem> downloadedFiles;
    /**
     * The same list object is handed to the adapter in onCreate, so it is changed in place and the
     * adapter is notified, never replaced.
     */
    ArrayList<MusicItem> allMusic;
    /**
     * Rebuilt from allMusic on every filter call; its positions match the adapter only while
     * isSearching is true.
     */
    ArrayList<MusicItem> filteredMusic;

    /**
     * Created during construction on the main thread, so progressUpdater runs there and may update
     * the seek bar.
     */
    Handler handler = new Handler();
    SeekBar seekBar;


    MusicAdapter musicAdapter;

    StringDecryptor decryptor;

    String currentMusicPath;
    /**
     * Kept encrypted and passed through decryptor only when fetchOnlineMusic builds its request.
     */
    private String encryptedListUrl = "0397686d234eef00b48195eccf198c2da00f43386bb37aa2661ee898a6458bc088cc0396976294b8df9c4d40e45791e07c95fd027477cc48584519260de8aaeb516bdcca1e5bea055dd6794d35abc146";
    /**
     * After decryption, each track's name plus ".mp3" is appended to this prefix to form its
     * download path.
     */
    String encryptedBaseUrl = "0397686d234eef00b48195eccf198c2da00f43386bb37aa2661ee898a6458bc088cc0396976294b8df9c4d40e45791e006fc31b9afe7e720486d279182b99218fa8bf770974e804c788194b1a45e720d";
    /**
     * Set in onCreate to the most recently created activity.
     */
    public static AddMusicActivity instance;

    /**
     * Downloads are written to this folder and listed from it; it is created in onCreate before
     * anything reads it.
     */
    String musicDir;

    View adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while the user browses and previews tracks.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_add_music);
        decryptor = new StringDecryptor();
        instance = this;
        musicDir = this.getFilesDir().getAbsolutePath()+"/music";
        // mkdir creates only the last level, which is enough because the app files directory
        // already exists.
        if (!(new File(musicDir)).exists()){
            new File(musicDir).mkdir();
        }

        musicFileManager = new MusicFileManager(this);
        setupPlayerDialog();
        // A single player is reused for every preview; playMusic resets it each time and onDestroy
        // releases it.
        mediaPlayer = new MediaPlayer();
        onlineMusic = new ArrayList<>();
        downloadedFiles = new ArrayList<>();
        filteredMusic = new ArrayList<>();
        allMusic = new ArrayList<>();
        adView = findViewById(R.id.ntv);
        // The cast requires the layout's ntv view to be a UnifiedNativeAdView.
        final UnifiedNativeAdView nativeAdView = (UnifiedNativeAdView) adView;

        // The ad unit id comes from the NADS string resource.
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getResources().getString(R.string.NADS));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                populateAdView(unifiedNativeAd, nativeAdView);
            }
        });
        builder.withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int i) {
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        populateAdView(unifiedNativeAd, nativeAdView);
                    }
                });
            }
        }).build().loadAd(createAdRequest());


        btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnClear = (Button)findViewById(R.id.btnClear);
        btnClear.setOnClickListener(this);
        searchEditText = (EditText) findViewById(R.id.edtMname);
        searchEditText.addTextChangedListener(this);



        musicList = (RecyclerView) findViewById(R.id.rcMusicList);
        musicList.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter receives allMusic itself, so later addAll calls followed by
        // notifyDataSetChanged show the new rows.
        musicAdapter = new MusicAdapter(getApplicationContext(), allMusic);
        musicAdapter.setListener(this);
        musicList.setAdapter(musicAdapter);
        // Starts the chain that clears and refills the track lists.
        new AddMusicActivity.OnlineMusicFetchTask().execute();

        AppUtils.loadInterstitialAd(this);
        AppUtils.showInterstitialAd();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This runs every time the window regains focus, after layout, so the parent width that
        // expand measures against is already known.
        if (hasFocus) {
            if (AppUtils.isNetworkAvailable(this)) {
                expand(adView);
            } else {
                adView.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Binds each asset view by id and fills it from the ad. A missing icon is GONE, while a
     * missing body or call to action is INVISIBLE and keeps its space. setNativeAd is called last
     * so the filled views are registered with the ad.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        LinearLayout llbg = (LinearLayout) adView.findViewById(R.id.llbg);
        llbg.setBackgroundColor(Color.parseColor("#FFFFFF"));
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getHeadlineView()).setTextColor(Color.parseColor("#000000"));

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((TextView) adView.getBodyView()).setTextColor(Color.parseColor("#FFFFFF"));
        }


        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

            // Each time the shake ends, the listener posts a restart 5000 ms later, so the button
            // keeps shaking as long as it is shown.
            final Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.shake);
            ((Button) adView.getCallToActionView()).startAnimation(shakeAnimation);

            // Replays the shake animation every 5 seconds
            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Handler shakeHandler = new Handler();
                    shakeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((Button) adView.getCallToActionView()).startAnimation(shakeAnimation);
                        }
                    },5000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        adView.setNativeAd(nativeAd);
    }
    /**
     * Measures the view at its parent's exact width with unbounded height to find its natural
     * height, then grows it from 0 to that height. For example, a 300 px target at density 2 gives
     * 150 and a 450 ms duration; halfway through, the height is 150 px.
     */
    public static void expand(final View view) {

        // If the parent has not been laid out yet, its width is 0 and the measured height would be
        // for a zero-width view.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();

        // Starting from 0 before showing the view avoids a one-frame flash at full height.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);

        Animation animation = new Animation() {

            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {

                // At the end the height becomes WRAP_CONTENT so the view can still resize
                // with its content instead of staying at a fixed pixel height.
                view.getLayoutParams().height =     interpolatedTime == 1?
                        ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);

                view.requestLayout();
            }

            // Returning true tells the framework that this animation changes the view's size.
            public boolean willChangeBounds() {
                return true;
            }
        };
        int viewHeight = (int) (targetHeight
                / view.getContext().getResources().getDisplayMetrics().density);

        // The duration grows with the height in dp, plus a fixed 300 ms.
        animation.setDuration(viewHeight + 300);

        view.startAnimation(animation);
    }


    private synchronized AdRequest createAdRequest() {
        return new AdRequest.Builder()
                .build();
    }



    /**
     * Returns RESULT_OK with no data Intent, so the caller gets only the result code.
     */
    public void confirmSelection(){
        setResult(RESULT_OK);
        finish();

    }

    /**
     * Expects two-digit minutes, a separator at index 2 and seconds after it. For example, "03:25"
     * gives 3*60+25 = 205 s, which is 205000 ms. A negative result becomes 5000, and non-numeric
     * text throws, which onResponse catches so that track is skipped.
     */
    public long parseDuration(String s){
        // "mm:ss" -> milliseconds
        long secs = Integer.parseInt(s.substring(0,2))*60+Integer.parseInt(s.substring(3));
        long millis = TimeUnit.SECONDS.toMillis(secs);
        return millis < 0?5000:millis;
    }


    /**
     * Makes one non-online item with id "544" for each entry in the music folder, timed by its
     * metadata; a missing or unreadable folder makes listFiles return null, giving an empty list.
     */
    private ArrayList<MusicItem> listDownloadedMusic(){
        ArrayList<MusicItem> tracks = new ArrayList<>();
        File file=new File(musicDir);
        File files[]=file.listFiles();
        if(files!=null){
            for (int i=0; i < files.length; i++)
            {
                tracks.add(new MusicItem("544",files[i].getName(),files[i].getAbsolutePath(),getAudioDuration(files[i]),false));
            }
        }
        return tracks;
    }

    /**
     * Returns milliseconds. If setDataSource throws or the file has no duration, the default
     * "10000" is parsed, so the track reports 10 seconds.
     */
    private static long getAudioDuration(File file) {

        String durationStr = "10000";
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                durationStr = duration;
            }
            retriever.release();
        } catch (Exception e) {
        }

        // The string is either the extracted metadata or the "10000" default.
        return Long.parseLong(durationStr);
    }



    /**
     * Only queues a GET on the application's shared Volley queue and returns; the listener runs
     * later on the main thread. Names whose .mp3 file is already registered are skipped, because
     * listDownloadedMusic shows those files.
     */
    private void fetchOnlineMusic(){
        try {
            // If decryption or request setup throws, the outer catch swallows it and no request is
            // queued.
            JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.GET,new String(decryptor.decrypt(encryptedListUrl)),null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("Response:", response.toString());
                            JSONArray jsonArray;
                            try {
                                jsonArray = response.getJSONArray("musics");
                                for (int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String name = jsonObject.getString("music");
                                    String duration = jsonObject.getString("duration");
                                    if(!musicFileManager.isDownloaded(name+".mp3")){
                                        try {
                                            // Ids are "213" followed by the index, so index 5
                                            // gives "2135". The path ends in name+".mp3", which
                                            // MusicDownloadTask later cuts at the last '/' to get
                                            // the file name.
                                            onlineMusic.add(new MusicItem("213"+i,name,new String(decryptor.decrypt(encryptedBaseUrl))+name+".mp3",parseDuration(duration),true));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // New rows are appended and the adapter notified only when at
                                // least one online track remains.
                                if(onlineMusic.size() > 0){
                                    allMusic.addAll(onlineMusic);
                                    musicAdapter.notifyDataSetChanged();
                                }
                                Log.d("onn",onlineMusic.size()+"::"+allMusic.size());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error this only logs, so the list keeps its local
                    // rows.
                    Log.d("AddMusic" ,"Error: " + error.getMessage());
                }
            });

            ExApplication.getInstance().addToRequestQueue(request);

        } catch (Exception e) {

        }
    }

    /**
     * Built once in onCreate and reused by every playMusic call. Because it cannot be cancelled,
     * the close button is the only way out: it resets the player and stops progressUpdater.
     */
    void setupPlayerDialog(){

        playerDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        playerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        playerDialog.setCancelable(false);
        playerDialog.setContentView(R.layout.player_forground_dialog);

        Button closePlayerDialog = (Button)playerDialog.findViewById(R.id.btnClosePDialog);
        closePlayerDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaPlayer.reset();
                handler.removeCallbacks(progressUpdater);
                playerDialog.dismiss();
            }
        });

        seekBar = (SeekBar)playerDialog.findViewById(R.id.sldFMpPlayer);
        seekBar.setOnSeekBarChangeListener(this);


    }


    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Compares the clicked view by identity against the stored buttons.
        if(view == btnBack){
            onBackPressed();
        }else if(view == btnClear){
            // Clearing the text also fires onTextChanged, which restores the search icon when
            // tracks are loaded.
            searchEditText.setText("");
            isSearching = false;
            musicAdapter.setTracks(allMusic);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, because progressUpdater's setProgress also fires this callback
        // with fromUser false.
        if (seekBar == this.seekBar && fromUser) {
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Reposts itself every 100 ms until the close button or onDestroy removes it. The bar max is
     * the duration in ms, so progress is the position in ms.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Progress is the playback position in ms, matching the max that playMusic sets from
            // the duration.
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            handler.postDelayed(progressUpdater, 100);
        }
    };

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {


    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Matches the key against each name as a case-insensitive substring and keeps allMusic order;
     * "Rock" matches "rock anthem", and an empty key matches every track.
     */
    void filterMusic(String key){
        if(filteredMusic == null){
            filteredMusic = new ArrayList<>();
        }else if(filteredMusic.size() > 0){
            filteredMusic.clear();
        }

        for(MusicItem musicItem : allMusic){
            if(musicItem.name.toLowerCase().contains(key.toLowerCase())){
                filteredMusic.add(musicItem);
            }
        }
        // onTextChanged sets isSearching before calling, so from there the filtered branch is the
        // one taken.
        if(isSearching){
            musicAdapter.setTracks(filteredMusic);
        }else {
            musicAdapter.setTracks(allMusic);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text changes are ignored until some tracks are loaded, so isSearching stays false while
        // allMusic is empty.
        if(allMusic.size() > 0){
            isSearching = true;
            if(searchEditText.length() > 0){
                btnClear.setBackgroundResource(R.drawable.closeblack);
                btnClear.setClickable(true);
                isSearching = true;
                filterMusic(s.toString());
            }else if(searchEditText.length() == 0){
                btnClear.setBackgroundResource(R.drawable.search);
                btnClear.setClickable(false);
                isSearching = false;
                musicAdapter.setTracks(allMusic);

            }
        }
    }

    /**
     * Clears the lists, then queues the online request in the background. A second task lists the
     * music folder, and a third adds those files on the main thread before it queries MediaStore
     * in the background and appends the results. The online response is added whenever it arrives,
     * so where its rows land in allMusic is not fixed.
     */
    @SuppressLint("StaticFieldLeak")
    class OnlineMusicFetchTask extends AsyncTask<Void,Void,Boolean>{
        @Override
        protected Boolean doInBackground(Void... voids) {
            // The result is always true, and the chain continues even when there is no network.
            if(AppUtils.isNetworkAvailable(AddMusicActivity.this)){
                fetchOnlineMusic();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            new AsyncTask<Void,Void,Void>(){

                // Runs after the online request is only queued, so its response may append online
                // tracks to allMusic after this chain has finished; onResponse notifies the adapter.
                @SuppressLint("WrongThread")
                @Override
                protected Void doInBackground(Void... voids) {
                    downloadedFiles = listDownloadedMusic();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    new AsyncTask<Void,Void,Void>(){

                        @SuppressLint("WrongThread")
                        @Override
                        protected Void doInBackground(Void... voids) {
                            loadLocalMusic();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            allMusic.addAll(localMusic);
                            if(allMusic.size() >0){
                                musicAdapter.notifyDataSetChanged();
                            }

                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // onPreExecute runs on the main thread, so the list the adapter holds
                            // is changed there rather than in the background.
                            if(downloadedFiles.size() > 0){
                                allMusic.addAll(downloadedFiles);
                            }
                        }
                    }.execute();
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                }
            }.execute();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing in place, instead of making new lists, keeps the adapter holding the same
            // allMusic object.
            if(onlineMusic.size() > 0){
                onlineMusic.clear();
            }
            if(allMusic.size() > 0){
                allMusic.clear();
            }
        }
    }

    ProgressDialog downloadDialog;
    /**
     * Written by doInBackground and read in onPostExecute to choose between marking the row and
     * showing the toast.
     */
    boolean downloadSucceeded;



    /**
     * The adapter position of the tapped row, in whichever list was shown at tap time; it is used
     * to mark that row once the download succeeds.
     */
    int selectedPosition;

    /**
     * Takes the URL in urls[0] and streams it into musicDir in 1024-byte chunks while publishing
     * the percent done. onPostExecute then registers the file name and marks the row downloaded.
     */
    class MusicDownloadTask extends AsyncTask<String,String,String>{

        String destPath;
        String fileName;

        @Override
        protected String doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // Used only for the percentage; the data itself is read from a second stream that
                // openStream opens.
                int fileLength = connection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // The text after the last '/', for example "song.mp3", is the name that
                // fetchOnlineMusic checks with isDownloaded.
                fileName = urls[0].substring(urls[0].lastIndexOf("/")+1);
                destPath = musicDir+"/"+fileName;
                OutputStream out = new FileOutputStream(destPath);
                byte data[] = new byte[1024];

                long total = 0;
                int count ;

                while ((count = input.read(data)) != -1) {
                    total += count;

                    // total is a long, so total*100 cannot overflow int on large files. For
                    // example, 500,000 of 2,000,000 bytes gives 25.
                    this.publishProgress(""+(int) ((total * 100) / fileLength));

                    out.write(data, 0, count);
                }

                out.flush();
                out.close();
                input.close();
                downloadSucceeded = true;
            }catch (Exception e){
                downloadSucceeded = false;
                Log.e("Error +: ", e.getMessage());
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            downloadDialog.dismiss();
            if(downloadSucceeded){
                musicFileManager.registerDownload(fileName);
                musicAdapter.markDownloaded(selectedPosition,destPath);
            }else {
                Toast.makeText(AddMusicActivity.this, "May Weak Network Connection!\n Try Again To Download!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadDialog = new ProgressDialog(AddMusicActivity.this);
            downloadDialog.setMessage("Downloading Music...");
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadDialog.setIndeterminate(false);
            downloadDialog.setCancelable(false);
            downloadDialog.setMax(100);
            downloadDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            Log.d("Progress",values[0]);
            // Percent strings from publishProgress are parsed back to int for the 0–100 dialog.
            downloadDialog.setProgress(Integer.parseInt(values[0]));
            downloadDialog.setSecondaryProgress(Integer.parseInt(values[0]));

        }
    }

    /**
     * Filled on a background thread by loadLocalMusic and moved into allMusic in the third task's
     * onPostExecute.
     */
    ArrayList<MusicItem> localMusic = new ArrayList<>();

    /**
     * Queries external audio whose path ends in .mp3, newest first, and makes one non-online item
     * per row from its id, display name, path and duration.
     */
    void loadLocalMusic(){

        String extensionPattern = "%.mp3";
        String selection =  MediaStore.Audio.Media.DATA + " LIKE ? ";
        String[] selectionArgs = {extensionPattern};
        String order =  MediaStore.Audio.Media.DATE_ADDED + " DESC";

        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,null,selection,selectionArgs,order);

        // A null cursor adds nothing, and the list stays as it was.
        if (cursor != null){
            if (cursor.getCount() > 0){
                while (cursor.moveToNext()) {

                    String songId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                    String songName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    String songPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    // MediaStore gives the duration in milliseconds, the same unit the other
                    // sources use.
                    long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    // Runs on a background thread, so the tracks are gathered apart; onPostExecute
                    // adds them to the list the adapter holds and notifies it.
                    localMusic.add(new MusicItem(songId,songName,songPath,duration,false));

                }
            }
            Log.d("Music",""+allMusic.size());

            cursor.close();
        }

    }

    /**
     * The position indexes filteredMusic while searching, otherwise allMusic, matching what the
     * adapter was last given.
     */
    @Override
    public void onItemClick(View view, int position) {
        selectedPosition = position;
        if(AppUtils.isNetworkAvailable(this)){
            if(isSearching) {
                Log.d("isDownload", filteredMusic.get(position).path);
                new MusicDownloadTask().execute(filteredMusic.get(position).path);
            }else{
                Log.d("isDownload", allMusic.get(position).path);
                new MusicDownloadTask().execute(allMusic.get(position).path);
            }
        }else{
            Toast.makeText(getApplicationContext(),"Internet Connect Required",Toast.LENGTH_SHORT).show();
        }
    }

    private MediaPlayer mediaPlayer;
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending update is removed before the release, so it cannot query a released player.
        handler.removeCallbacks(progressUpdater);
        mediaPlayer.release();
    }

    /**
     * reset returns the shared player to idle so a new source can be set; prepare is synchronous.
     * If it fails, the dialog closes and a toast shows. Otherwise playback starts, the seek bar
     * max becomes the duration in ms, and updates begin after 100 ms.
     */
    public void playMusic(String path) {
        currentMusicPath = path;
        playerDialog.show();
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            playerDialog.dismiss();
            Toast.makeText(this, "Can't play this music", Toast.LENGTH_SHORT).show();
            return;
        }
        mediaPlayer.start();
        seekBar.setMax(mediaPlayer.getDuration());
        handler.postDelayed(progressUpdater,100);
    }
}
