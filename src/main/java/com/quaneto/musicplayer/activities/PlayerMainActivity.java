/*
 * Hosts the music library screens as five pager tabs, plus a drawer, a detail container for skin
 * and settings screens, and a bottom player bar. Playback is driven through shared static state:
 * Constant.PLAY_LIST, Constant.CURRENTPLAY, the repeat mode and the static status string. A
 * control sets the index and status, setSongToPlayer shows the chosen song and hands it to
 * StreamService, and playPuaseAudio turns the status into a "cmd" intent for the service. While
 * the stream plays, primarySeekBarProgressUpdater reposts itself every second to move the seek bar
 * and, near a song's end, advance according to the repeat mode.
 */
package com.quaneto.musicplayer.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.carlosrafaelgn.fplay.visualizer.OpenGLVisualizerJni;

import com.quaneto.musicplayer.R;
import com.quaneto.musicplayer.fragments.AlbumsFragment;
import com.quaneto.musicplayer.fragments.AllMusicFragment;
import com.quaneto.musicplayer.fragments.ArtistFragment;
import com.quaneto.musicplayer.fragments.BaseFragment;
import com.quaneto.musicplayer.fragments.FolderFragment;
import com.quaneto.musicplayer.fragments.FolderMusicFragment;
import com.quaneto.musicplayer.fragments.PlayerSkinFragment;
import com.quaneto.musicplayer.fragments.PlaylistFragment;
import com.quaneto.musicplayer.fragments.PlaylistMusicFragment;
import com.quaneto.musicplayer.fragments.SettingFragment;
import com.quaneto.musicplayer.models.SongModel;
import com.quaneto.musicplayer.service.StreamService;
import com.quaneto.musicplayer.utils.Constant;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import static com.quaneto.musicplayer.service.StreamService.PAUSE;
import static com.quaneto.musicplayer.service.StreamService.PLAY;
import static com.quaneto.musicplayer.service.StreamService.STOP;
import static com.quaneto.musicplayer.service.StreamService.sItem;
import static com.quaneto.musicplayer.service.StreamService.stream;
import static com.quaneto.musicplayer.utils.Constant.CURRENTPLAY;
import static com.quaneto.musicplayer.utils.Constant.LISTCYCLE;
import static com.quaneto.musicplayer.utils.Constant.PLAY_LIST;
import static com.quaneto.musicplayer.utils.Constant.SHUFFLE;
import static com.quaneto.musicplayer.utils.Constant.SKIN_BG_PATH;
import static com.quaneto.musicplayer.utils.Constant.getTotleDuration;
import static com.quaneto.musicplayer.utils.Constant.repeateActiveState;
import static com.quaneto.musicplayer.utils.Constant.setSkinPathToPref;
import static com.quaneto.musicplayer.utils.Constant.visulaizerPosition;

/**
 * Implements OnClickListener so the bottom bar and its three buttons all route through the single
 * onClick switch.
 */
public class PlayerMainActivity extends AppCompatActivity implements View.OnClickListener {
    MyPagerAdapter myPagerAdapter;
    /**
     * Holds the id of the last drawer item passed to changeFragment, whether or not the switch
     * there matched it.
     */
    int drawerposition;
    ImageView imgSongAlbumArtBottom, imgNextBottom;
    /**
     * toggleButtons ignores a null ImageView, so updates aimed at imgPlayFullplayer do nothing
     * until some code assigns it.
     */
    public ImageView imgPlayBottom, imgpreviousBottom, imgPlayFullplayer;
    /**
     * Shared by two writers: the pager adapter stores each page it creates here, and the search
     * listener overwrites it with the fragment currently visible.
     */
    Fragment currentFragment;
    private ViewPager mainPager;

    NavigationView navigationView;
    SearchView searchView;
    SeekBar seekbarProgress;
    TextView txtSongArtistBottom, txtSongTitleBottom;
    RelativeLayout relBottomPlayerBar;
    PopupWindow popupWindowSongs;

    public FrameLayout detailView;
    TextView txtEndTime, txtStartTime;
    /**
     * Cached length of the current song; the progress updater fills it only while it is zero or
     * less, and the seek bar maps to and from it as a percentage.
     */
    public int mediaFileLengthInMilliseconds;

    /**
     * Indexes match pager positions 0 to 4 and the cases in MyPagerAdapter.getItem; index 2 is the
     * Songs page shown first.
     */
    final String[] m_title = {"Artist", "Album", "Songs", "Folder", "Playlist"};
    private DrawerLayout mDrawerLayout;
    /**
     * Static, so the last requested action outlives this instance; playPuaseAudio reads it with
     * equals, and "" at start falls to its play branch.
     */
    public static String status = "";
    public Handler handler = new Handler();
    /**
     * Set in initializeView and used to start the service and to load album art, so it must be set
     * before any playback call.
     */
    public static PlayerMainActivity context;


    public String NEXT = "next",
            PREVIOUS = "previous",
            SPECIFIC = "specific",
            PLAY_PAUSE = "play_pause",
            PLAY_STOP = "play_stop";

    Toolbar toolbar;
    /**
     * Replaced by a new Runnable on every tick of the progress loop; onDestroy removes all pending
     * callbacks from the handler.
     */
    public Runnable progressUpdater;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        mainPager = (ViewPager) findViewById(R.id.vpPager);

        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mainPager.setAdapter(myPagerAdapter);
        // The page listener is added only after this, so it never reports the initial page and the
        // title must be set directly.
        setTitle(m_title[2]);
        mainPager.setCurrentItem(2);

        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setTitle(m_title[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        detailView = (FrameLayout) findViewById(R.id.container);
        // initializeView finds the bottom bar views, so it must run before setListenerToView and
        // the seek bar listener below, which use them.
        initializeView();
        setListenerToView();

        seekbarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
                System.out.println("onStopTrackingTouch:" + seekBar.getProgress());
                // Integer division comes first: a length of 215000 ms gives 2150 ms per step, and
                // a release at 40 seeks to 86000 ms.
                int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * seekBar.getProgress();
                // With no player yet the seek is skipped and the bar just keeps the dragged value.
                if (StreamService.stream != null)
                    StreamService.stream.seekTo(playPositionInMillisecconds);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        // copy the bundled skin backgrounds to storage if they are not there yet
        File f = new File(SKIN_BG_PATH);
        // Only six backgrounds are copied, so a folder with six files already passes this check.
        // Five or fewer files, or a missing folder or one that cannot be listed, triggers the copy.
        if (!f.exists() || f.listFiles() == null || f.listFiles().length <= 5) {
            // Decoding and writing six bitmaps runs on a background thread so the first launch
            // does not block the UI.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    storeSkinBackgroundToSD();
                    return null;
                }
            }.execute();
        }

    }

    /**
     * Scans every running service and matches on the fully qualified class name.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            // The home button shows the menu icon set in initializeView, so tapping it opens the
            // drawer rather than navigating up.
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                retval = true;
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }

    /**
     * Swaps the pager out for the detail container; it acts only while the container is gone, so
     * repeated calls do nothing.
     */
    public void showDetailView() {
        if (detailView.getVisibility() == View.GONE) {
            detailView.setVisibility(View.VISIBLE);
            mainPager.setVisibility(View.GONE);

        }
    }

    public void hideDetailView() {
        // Restores the pager and resets the title from the current page, since the page listener
        // does not fire when visibility alone changes.
        if (mainPager.getVisibility() == View.GONE) {
            mainPager.setVisibility(View.VISIBLE);
            detailView.setVisibility(View.GONE);
            setTitle(m_title[mainPager.getCurrentItem()]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * All four views share this activity as listener and are told apart by id in onClick.
     */
    private void setListenerToView() {
        relBottomPlayerBar.setOnClickListener(this);
        imgpreviousBottom.setOnClickListener(this);
        imgPlayBottom.setOnClickListener(this);
        imgNextBottom.setOnClickListener(this);
    }

    void initializeView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar has just installed the toolbar.
        final ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(true);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            setupDrawerContent(navigationView);
        }

        // Set before the song restore below, because setSongDataToPlayer passes this static to
        // album art loading and to StreamService.setSongItem.
        context = this;

        initializeBottomBar();

        // Restores the bar when the screen is recreated with a valid index: CURRENTPLAY 3 in a
        // list of 10 shows song 3, and a playing stream also gets the pause icon and a restarted
        // progress loop.
        if (Constant.CURRENTPLAY != -1 && Constant.PLAY_LIST != null && Constant.CURRENTPLAY < Constant.PLAY_LIST.size()) {
            setSongDataToPlayer(Constant.PLAY_LIST.get(Constant.CURRENTPLAY));
            if (StreamService.stream != null && StreamService.stream.isPlaying()) {
                toggleButtons(imgPlayBottom, STOP);
                toggleButtons(imgPlayFullplayer, STOP);
                try {
                    primarySeekBarProgressUpdater();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }


    }

    /**
     * Only finds views; it must run before anything writes song data or progress to the bar.
     */
    void initializeBottomBar() {
        relBottomPlayerBar = (RelativeLayout) findViewById(R.id.relBottomPlayerBar);
        imgSongAlbumArtBottom = (ImageView) findViewById(R.id.imgSongAlbumArtBottom);
        txtSongTitleBottom = (TextView) findViewById(R.id.txtSongTitleBottom);
        txtSongArtistBottom = (TextView) findViewById(R.id.txtSongArtistBottom);

        seekbarProgress = (SeekBar) findViewById(R.id.seekbarProgress);
        txtStartTime = (TextView) findViewById(R.id.txtStartTime);
        txtEndTime = (TextView) findViewById(R.id.txtEndTime);

        imgpreviousBottom = (ImageView) findViewById(R.id.imgpreviousBottom);
        imgPlayBottom = (ImageView) findViewById(R.id.imgPlayBottom);
        imgNextBottom = (ImageView) findViewById(R.id.imgNextBottom);

    }

    private void setupDrawerContent(NavigationView navigationView) {

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Returning true below marks the tapped item as the checked drawer
                        // selection.
                        changeFragment(menuItem.getItemId());
                        menuItem.setChecked(true);
                        mDrawerLayout.closeDrawers();
                        return true;
                    }
                });
    }

    /**
     * Library items hide the detail view and select the pager page whose m_title index matches;
     * skin and settings show the container and replace its fragment under a tag; rate and
     * more-apps open store intents; exit stops the service. Unmatched ids change nothing else.
     */
    private void changeFragment(int itemID) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        drawerposition = itemID;
        switch (itemID) {
            case R.id.nav_songs:
                hideDetailView();

                mainPager.setCurrentItem(2);
                break;
            case R.id.nav_artist:
                hideDetailView();

                mainPager.setCurrentItem(0);
                break;
            case R.id.nav_albums:
                hideDetailView();

                mainPager.setCurrentItem(1);
                break;
            case R.id.nav_folder:

                hideDetailView();

                mainPager.setCurrentItem(3);

                break;
            case R.id.nav_playlist:
                hideDetailView();

                mainPager.setCurrentItem(4);
                break;


            case R.id.nav_player_skin:
                showDetailView();
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.container, new PlayerSkinFragment(), "PlayerSkinFragment")
                        .commit();
                break;

            case R.id.nav_setting:
                showDetailView();
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.container, new SettingFragment(), "SettingFragment")
                        .commit();
                break;
            /*********** More App ******************/
            case R.id.nav_more_app:
                hideDetailView();
                Intent inMoreapp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + "examplestudio"));
                startActivity(inMoreapp);
                break;
            /*********** Rate us ******************/
            case R.id.nav_rateus:
                hideDetailView();
                Intent rateus = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id="
                                + getPackageName()));
                startActivity(rateus);
                break;

            /*********** Exit ***********/
            case R.id.nav_exit:
                // Stopping the service first ends playback, unlike the back key, which only sends
                // the task to the background.
                Intent intent = new Intent(this, StreamService.class);
                context.stopService(intent);
                finish();
                break;

        }

    }


    @Override
    public void onBackPressed() {

        // Back closes the drawer first, then leaves the detail view, and otherwise backgrounds the
        // task instead of finishing, so playback state survives.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
            mDrawerLayout.closeDrawers();
        else if (detailView.getVisibility() == View.VISIBLE)
            hideDetailView();
        else
            moveTaskToBack(true);
    }

    /**
     * Because getItemPosition returns POSITION_NONE, this rebuilds every page, including the
     * playlist page it then shows.
     */
    public void setPlayListView() {
        myPagerAdapter.notifyDataSetChanged();
        mainPager.setCurrentItem(4);
    }

    /**
     * FragmentPagerAdapter keeps each created page under the tag "android:switcher:<pager
     * id>:<position>", which the search listener relies on to find the visible page.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        int pagerCount = 5;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // getItem runs only for pages not yet created, including neighbours created
                    // ahead of time, so currentFragment may name an offscreen page.
                    currentFragment = new ArtistFragment();
                    break;
                case 1:
                    currentFragment = new AlbumsFragment();
                    break;
                case 2:
                    currentFragment = new AllMusicFragment();
                    break;
                case 3:
                    currentFragment = new FolderFragment();
                    break;
                case 4:
                    currentFragment = new PlaylistFragment();
                    break;

                // getCount returns 5, so positions stay within 0 to 4 and this branch is only a
                // fallback.
                default:
                    currentFragment = new AllMusicFragment();
                    break;
            }
            return currentFragment;
        }

        // makes notifyDataSetChanged recreate the pages
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return pagerCount;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Position must be within 0 to 4, the bounds of m_title.
            return m_title[position];
        }

    }

    /**
     * Copies the first six of the nine names from the skin assets folder, keeps files already
     * present, and saves the first one as the skin path even if some copies failed.
     */
    void storeSkinBackgroundToSD() {
        String fileNameArray[] = {"one.png", "two.png", "three.png", "four.png", "five.png", "six.png", "seven.png", "eight.png", "nine.png"};
        for (int i = 0; i < 6; i++) {
            File dir = new File(SKIN_BG_PATH);
            // mkdirs runs on the first pass only; later passes find the folder present.
            if (!dir.exists())
                dir.mkdirs();

            File file = new File(dir, fileNameArray[i]);
            if (!file.exists()) {
                FileOutputStream fOut;
                try {
                    fOut = new FileOutputStream(file);
                    Bitmap bmp = getBitmapFromAsset("skin/" + fileNameArray[i]);
                    // PNG is lossless, so Bitmap.compress ignores the quality value of 85.
                    bmp.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                    fOut.flush();
                    fOut.close();

                } catch (final IOException e) {
                    e.printStackTrace();
                }

            }
        }
        // Built by string concatenation, so SKIN_BG_PATH must end with a separator for this to
        // name the one.png written above.
        setSkinPathToPref(PlayerMainActivity.this, SKIN_BG_PATH + "one.png");

    }

    /**
     * Returns null when the asset cannot be opened or decoded.
     */
    public Bitmap getBitmapFromAsset(String filePath) {
        AssetManager assetManager = getAssets();
        Bitmap bitmap = null;
        InputStream istr;
        try {

            istr = assetManager.open(filePath);
            // decodeStream also returns null when the data is not a decodable image, without
            // throwing.
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();

        } catch (IOException e) {
        }

        return bitmap;
    }


    /**
     * Maps visulaizerPosition 0 to 5 to the OpenGL visualizer: 0 sends no type extra, 1 to 4 send
     * types 2 to 5, 5 sends type 1, and any other value starts nothing. For example, position 3
     * sends type 4.
     */
    private void showVisualizer() {
        Intent intent = new Intent(this, ActivityVisualizer.class);
        switch (visulaizerPosition) {
            case 0:
                intent.putExtra("br.com.carlosrafaelgn.fplay.ActivityVisualizer.VISUALIZER_CLASS_NAME", OpenGLVisualizerJni.class.getName());
                context.startActivity(intent);
                break;


            case 1:
                intent.putExtra("br.com.carlosrafaelgn.fplay.ActivityVisualizer.VISUALIZER_CLASS_NAME", OpenGLVisualizerJni.class.getName());
                intent.putExtra("br.com.carlosrafaelgn.fplay.OpenGLVisualizerJni.EXTRA_VISUALIZER_TYPE", 2);
                context.startActivity(intent);
                break;

            case 2:
                intent.putExtra("br.com.carlosrafaelgn.fplay.ActivityVisualizer.VISUALIZER_CLASS_NAME", OpenGLVisualizerJni.class.getName());
                intent.putExtra("br.com.carlosrafaelgn.fplay.OpenGLVisualizerJni.EXTRA_VISUALIZER_TYPE", 3);
                context.startActivity(intent);
                break;

            case 3:
                intent.putExtra("br.com.carlosrafaelgn.fplay.ActivityVisualizer.VISUALIZER_CLASS_NAME", OpenGLVisualizerJni.class.getName());
                intent.putExtra("br.com.carlosrafaelgn.fplay.OpenGLVisualizerJni.EXTRA_VISUALIZER_TYPE", 4);
                context.startActivity(intent);
                break;

            case 4:
                intent.putExtra("br.com.carlosrafaelgn.fplay.ActivityVisualizer.VISUALIZER_CLASS_NAME", OpenGLVisualizerJni.class.getName());
                intent.putExtra("br.com.carlosrafaelgn.fplay.OpenGLVisualizerJni.EXTRA_VISUALIZER_TYPE", 5);
                context.startActivity(intent);
                break;
            case 5:
                intent.putExtra("br.com.carlosrafaelgn.fplay.ActivityVisualizer.VISUALIZER_CLASS_NAME", OpenGLVisualizerJni.class.getName());
                intent.putExtra("br.com.carlosrafaelgn.fplay.OpenGLVisualizerJni.EXTRA_VISUALIZER_TYPE", 1);
                context.startActivity(intent);
                break;

            default:

                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.relBottomPlayerBar:
                // Tapping the bar itself, outside its buttons, opens the visualizer.
                showVisualizer();
                break;
            case R.id.imgpreviousBottom:
                playPrevious();
                break;
            case R.id.imgPlayBottom:
                // With a valid index whose song id matches the service's current item, the button
                // pauses; otherwise PLAY_STOP stops a playing stream or starts the selected song.
                // Example: 5 songs, CURRENTPLAY 2, sItem with the same id → PLAY_PAUSE.
                if (PLAY_LIST != null && CURRENTPLAY >= 0 && CURRENTPLAY <= PLAY_LIST.size() - 1) {
                    if (StreamService.stream != null && sItem != null && sItem.getSongId() == PLAY_LIST.get(CURRENTPLAY).getSongId()) {
                        status = PLAY_PAUSE;
                    } else {
                        status = PLAY_STOP;
                    }
                } else {
                    status = PLAY_STOP;
                }
                setSongToPlayer();
                break;
            case R.id.imgNextBottom:
                playNext();
                break;

            case R.id.imgSearch:
                // Looks only at the fragment in the detail container; a null or unlisted fragment
                // matches no branch and nothing happens.
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);

                if (f instanceof AllMusicFragment)
                    ((AllMusicFragment) f).setEditTextVisibility();
                else if (f instanceof AlbumsFragment)
                    ((AlbumsFragment) f).setEditTextVisibility();
                else if (f instanceof ArtistFragment)
                    ((ArtistFragment) f).setEditTextVisibility();
                else if (f instanceof FolderMusicFragment)
                    ((FolderMusicFragment) f).setEditTextVisibility();
                else if (f instanceof FolderFragment)
                    ((FolderFragment) f).setEditTextVisibility();
                else if (f instanceof PlaylistFragment)
                    ((PlaylistFragment) f).setEditTextVisibility();
                else if (f instanceof PlaylistMusicFragment)
                    ((PlaylistMusicFragment) f).setEditTextVisibility();


                break;


        }
    }

    /**
     * Throws nothing itself but is declared to, so both callers wrap it in try/catch.
     */
    public void primarySeekBarProgressUpdater() throws Exception {
        if (StreamService.stream != null) {
            // The duration is fetched only while the cache is zero or less and the stream plays;
            // later ticks reuse the cached length.
            if (mediaFileLengthInMilliseconds <= 0 && StreamService.stream.isPlaying())
                mediaFileLengthInMilliseconds = StreamService.stream.getDuration(); // get the song's total duration in millisecond
            int progUpdate = 0;
            if (StreamService.stream != null) {
                // Example: position 86000 of 215000 ms gives 0.4, so progress 40.
                progUpdate = (int) (((float) StreamService.stream.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100);
            }
            txtEndTime.setText(getTotleDuration(mediaFileLengthInMilliseconds));// set song total duration
            txtStartTime.setText(getTotleDuration(StreamService.stream.getCurrentPosition()));// current position time
            int currentPosi = StreamService.stream.getCurrentPosition();
            // song is about to end: move on according to the repeat mode
            if ((currentPosi) > (mediaFileLengthInMilliseconds - 1500)) {
                toggleButtons(imgPlayBottom, PLAY);
                toggleButtons(imgPlayFullplayer, PLAY);

                if (repeateActiveState == SHUFFLE) {
                    Random random = new Random();
                    int sizeSong = PLAY_LIST.size();
                    if (sizeSong <= 0)
                        sizeSong = 1;
                    // Gives 1 to size, so for 10 songs 1 to 10; an index of 10 is then reset to 0
                    // by setSongToPlayer unless the mode is single cycle.
                    int randomNumber = random.nextInt(sizeSong) + 1;
                    playSpecific((randomNumber));
                } else {
                    if (repeateActiveState == LISTCYCLE) {
                        // List cycle wraps from the last song back to index 0; otherwise playNext
                        // moves one step.
                        if (CURRENTPLAY == PLAY_LIST.size() - 1) {
                            CURRENTPLAY = 0;
                            playSpecific((CURRENTPLAY));

                        } else
                            playNext();
                    } else if (repeateActiveState == Constant.SINGLECYCLE)
                        playSpecific(CURRENTPLAY); // single cycle repeats this song
                    else
                        playNext();
                }
            }

            seekbarProgress.setProgress(progUpdate);// Update the progress bar
            // The loop continues only while playing; each tick schedules the next one a second
            // later, and a stopped stream ends the loop.
            if (StreamService.stream.isPlaying()) {
                toggleButtons(imgPlayBottom, STOP);
                toggleButtons(imgPlayFullplayer, STOP);
                progressUpdater = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            primarySeekBarProgressUpdater();
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                };
                handler.postDelayed(progressUpdater, 1000);
            } else if (StreamService.mState != StreamService.State.Paused) {
                toggleButtons(imgPlayBottom, PLAY);
                toggleButtons(imgPlayFullplayer, PLAY);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        // Reset each time the menu is inflated so a missing search item leaves no listener
        // attached.
        searchView = null;
        if (searchItem != null) {
            searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        }


        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {

                    // Example: the Songs tab is found under "android:switcher:<vpPager id>:2";
                    // when the detail view shows, its container fragment is filtered instead.
                    if (detailView.getVisibility() == View.GONE)
                        currentFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + mainPager.getCurrentItem());
                    else
                        currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);

                    // Only BaseFragment subclasses can filter; other fragments ignore the query.
                    if (currentFragment instanceof BaseFragment)
                        ((BaseFragment) currentFragment).filter(s);

                    // Returning false leaves the SearchView's own handling of the query change in
                    // place.
                    return false;
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    public void toggleButtons(ImageView img, String status) {
        if (img != null) {
            // Compared with ==, so callers must pass the StreamService constants themselves; PLAY
            // shows the play icon, while STOP and PAUSE both show the pause icon.
            if (status == PLAY) {
                img.setBackgroundResource(R.drawable.btnplayselector);
            } else if (status == STOP) {
                img.setBackgroundResource(R.drawable.btnpauseselector);
            } else if (status == PAUSE) {
                img.setBackgroundResource(R.drawable.btnpauseselector);
            }
        }
    }

    public void playSpecific(int pos) {

        // No bounds check here: setSongToPlayer resets an out-of-range index or, under single
        // cycle, plays nothing.
        StreamService.mState = StreamService.State.Retrieving;
        status = SPECIFIC;
        CURRENTPLAY = pos;
        setSongToPlayer();

    }

    public void playNext() {

        // Outside shuffle, the last song stops the advance with no wrap; list cycle wraps in the
        // progress updater instead.
        if (PLAY_LIST != null && CURRENTPLAY < PLAY_LIST.size()) {
            if (repeateActiveState == SHUFFLE) {
                Random random = new Random();
                int sizeSong = PLAY_LIST.size();
                if (sizeSong <= 0)
                    sizeSong = 1;
                int randomNumber = random.nextInt(sizeSong) + 1;
                CURRENTPLAY = randomNumber;
            } else {
                if (CURRENTPLAY == PLAY_LIST.size() - 1)
                    return;
                else
                    CURRENTPLAY++;
            }
            // Marks the service as retrieving before the command so the progress updater does not
            // treat the gap as a plain stop.
            StreamService.mState = StreamService.State.Retrieving;
            status = NEXT;
            setSongToPlayer();


        }
    }

    /**
     * A null song is only logged; an empty image URL loads the blank-art drawable instead of a
     * URL.
     */
    public void setSongDataToPlayer(SongModel sitem) {
        if (sitem == null) {
            System.out.println("Song Item is Null setSongDataToPlayer");
        } else {
            System.out.println("Song Item" + sitem.getSongUrl());
            txtSongTitleBottom.setText(sitem.getSongName());
            txtSongArtistBottom.setText(sitem.getSongArtistName());
            if (sitem.getImageUrl().equals(""))
                Picasso.with(context).load(R.drawable.songs_blankart).error(R.drawable.songs_blankart).into(imgSongAlbumArtBottom);
            else
                Picasso.with(context).load(sitem.getImageUrl()).error(R.drawable.songs_blankart).into(imgSongAlbumArtBottom);
            // Passes the song to the service after the bar is updated; the command that plays it
            // is sent later by playPuaseAudio.
            StreamService.setSongItem(sitem, context);
        }
    }

    public void setSongToPlayer() {
        // An empty or null list does nothing at all, not even a bar update.
        if (Constant.PLAY_LIST != null && PLAY_LIST.size() > 0) {

            // Example: 10 songs with CURRENTPLAY 10 restarts at 0, while single cycle returns
            // without playing.
            if (Constant.CURRENTPLAY < 0 || Constant.CURRENTPLAY >= Constant.PLAY_LIST.size()) {
                if (Constant.repeateActiveState == Constant.SINGLECYCLE)
                    return;
                else
                    Constant.CURRENTPLAY = 0;
            }

            System.out.println("SIZE OF PLAY LIST :" + Constant.PLAY_LIST.size());
            SongModel song_model = Constant.PLAY_LIST.get(Constant.CURRENTPLAY);
            setSongDataToPlayer(song_model);
            playPuaseAudio();
        }
    }


    public void playPrevious() {
        // The first song has no previous and the list does not wrap, so the press is ignored.
        if (CURRENTPLAY > 0) {
            CURRENTPLAY--;
            status = PREVIOUS;
            StreamService.mState = StreamService.State.Retrieving;
            setSongToPlayer();
        }
    }

    /**
     * Maps status to one "cmd" intent: PLAY_STOP stops a playing stream or plays; PLAY_PAUSE
     * pauses; SPECIFIC sends next; any other value, including "", plays.
     */
    void playPuaseAudio() {
        System.out.println("Play Status " + status);
        if (status.equals(PLAY_STOP)) {
            if (stream != null && stream.isPlaying()) {
                Intent in = new Intent(this, StreamService.class);
                in.putExtra("cmd", StreamService.ACTION_STOP);
                PlayerMainActivity.context.startService(in);
            } else {
                Intent in = new Intent(this, StreamService.class);
                in.putExtra("cmd", StreamService.ACTION_PLAY);
                PlayerMainActivity.context.startService(in);
            }
        } else if (status.equals(PLAY_PAUSE)) {
            Intent in = new Intent(this, StreamService.class);
            in.putExtra("cmd", StreamService.ACTION_PAUSE);
            PlayerMainActivity.context.startService(in);
        } else if (status.equals(NEXT) || status.equals(PREVIOUS)) {
            // NEXT and PREVIOUS send next only while the stream plays; when it is stopped the bar
            // shows the new song but no command is sent.
            if (stream != null && stream.isPlaying()) {
                Intent in = new Intent(this, StreamService.class);
                in.putExtra("cmd", StreamService.ACTION_NEXT);
                PlayerMainActivity.context.startService(in);
                System.out.println("Next Previous Specific");
            }

        } else if (status.equals(SPECIFIC)) {
            Intent in = new Intent(this, StreamService.class);
            in.putExtra("cmd", StreamService.ACTION_NEXT);
            PlayerMainActivity.context.startService(in);
            System.out.println("Play Specific");
        } else {
            Intent in = new Intent(this, StreamService.class);
            in.putExtra("cmd", StreamService.ACTION_PLAY);
            PlayerMainActivity.context.startService(in);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    protected void onDestroy() {
        // The progress loop ends with this screen; a new one starts its own.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
