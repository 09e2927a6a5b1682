/*
 * Shows a full-screen audio visualizer, chosen by class name from the launching intent, with
 * playback controls laid over it. onCreate builds the visualizer by reflection and then either
 * loads it directly or hands it to an FxVisualizer when it asks for audio data. It then wires
 * swipes, buttons and an accelerometer shake listener, which all move between songs through
 * PlayerMainActivity.context. Static state in Constant (playlist, current index, play order) and
 * in StreamService (state, current item, observer) is read and written here. While resumed, the
 * activity is StreamService.observer, so onPlayerChanged refreshes the title and play button;
 * teardown goes through finalCleanup.
 */
package com.quaneto.musicplayer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.carlosrafaelgn.fplay.ui.InterceptableLayout;
import br.com.carlosrafaelgn.fplay.visualizer.FxVisualizer;
import br.com.carlosrafaelgn.fplay.visualizer.Visualizer;

import com.quaneto.musicplayer.R;
import com.quaneto.musicplayer.models.SongModel;
import com.quaneto.musicplayer.service.StreamService;
import com.quaneto.musicplayer.utils.Constant;
import com.quaneto.musicplayer.utils.OnSwipeTouchListener;
import com.quaneto.musicplayer.utils.UI;

public class ActivityVisualizer extends AppCompatActivity implements FxVisualizer.FxVisualizerHandler, View.OnClickListener, View.OnTouchListener, StreamService.PlayerObserver, StreamService.PlayerDestroyedObserver, SensorEventListener {
    /**
     * Orientation reported by the visualizer, or 0 when no visualizer could be built.
     */
    private int requiredOrientation;
    /**
     * visualizerPaused makes sure onActivityPause reaches the visualizer at most once before its
     * view is released.
     */
    private boolean visualizerRequiresHiddenControls, visualizerPaused;
    private Visualizer visualizer;
    private UI.DisplayInfo info;
    private FxVisualizer fxVisualizer;
    private InterceptableLayout panelControls;
    private RelativeLayout panelTop;
    private TextView tv_title;
    private TextView txtSwipText;
    private ImageView btnFwd;
    private ImageView btnPlay;
    private ImageView btnPrev;
    private ImageView playList;
    private ImageView playOrder;
    private PopupWindow popupWindowSongs;
    private Sensor mAccelerometer;
    private SensorManager mSensorManager;
    /**
     * Accelerometer reading from the previous event, compared against each new one to detect a
     * shake.
     */
    private float mLastX, mLastY, mLastZ;
    /**
     * False until the first sensor event, which only seeds mLast* and is never treated as a shake.
     */
    private boolean mInitialized;
    /**
     * Per-axis changes below this value are zeroed, so small hand tremor never competes in the
     * horizontal-versus-vertical comparison.
     */
    private final float NOISE = 2.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        info = new UI.DisplayInfo();
        final Intent intent = getIntent();
        // The extra names the Visualizer implementation; names outside the visualizer library's
        // package prefix are rejected below, so only that package's classes are instantiated.
        String visualizerClassName = intent.getStringExtra("br.com.carlosrafaelgn.fplay.ActivityVisualizer.VISUALIZER_CLASS_NAME");
        if (intent != null) {
            visualizerClassName = intent.getStringExtra("br.com.carlosrafaelgn.fplay.ActivityVisualizer.VISUALIZER_CLASS_NAME");
            if (visualizerClassName != null && !visualizerClassName.startsWith("br.com.carlosrafaelgn.fplay"))
                visualizerClassName = null;
        }
        if (visualizerClassName != null) {
            try {
                // Any failure while loading or constructing the class is printed and swallowed,
                // and visualizer stays null, so the activity still opens with controls only.
                final Class<?> clazz = Class.forName(visualizerClassName);
                if (clazz != null) {
                    try {
                        // Display info is filled in before construction, presumably so the
                        // visualizer can size itself from it.
                        info.getInfo(this);
                        // The class must expose a public constructor taking (Context, Activity,
                        // boolean, Intent); the original intent is passed through so the
                        // visualizer can read its own extras.
                        visualizer = (Visualizer) clazz.getConstructor(new Class<?>[]{Context.class, Activity.class, boolean.class, Intent.class}).newInstance(getApplication(), ActivityVisualizer.this, true, intent);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        boolean visualizerRequiresThread = false;
        if (visualizer != null) {
            requiredOrientation = visualizer.requiredOrientation();
            visualizerRequiresHiddenControls = visualizer.requiresHiddenControls();
            // A nonzero data type means the visualizer wants captured audio, which is delivered
            // through FxVisualizer on its own thread rather than a plain load.
            visualizerRequiresThread = (visualizer.requiredDataType() != 0);
        } else {
            requiredOrientation = 0;
            visualizerRequiresHiddenControls = false;
        }
        // When controls stay visible the window goes full screen and edge to edge; in both cases
        // it can show over the lock screen and keeps the screen on.
        if (!visualizerRequiresHiddenControls) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_visualizer);
        panelControls = (InterceptableLayout) findViewById(R.id.panelControls);
        panelTop = (RelativeLayout) findViewById(R.id.panelTop);
        txtSwipText = (TextView) findViewById(R.id.txtSwipText);
        if (visualizer != null) {
            // The visualizer is itself a View and is added after the other children, so it would
            // cover them without the bringToFront calls below.
            panelControls.addView((View) visualizer);
            ((View) visualizer).setOnTouchListener(new OnSwipeTouchListener() {
                public boolean onSwipeTop() {
                    return true;
                }

                // Swiping right goes to the previous song, then fades the song-name label in and,
                // once fade-in ends, switches it to fade-out and hides it.
                public boolean onSwipeRight() {
                    PlayerMainActivity.context.playPrevious();
                    final Animation animationFadeIn = AnimationUtils.loadAnimation(ActivityVisualizer.this, R.anim.fadein);
                    final Animation animationFadeOut = AnimationUtils.loadAnimation(ActivityVisualizer.this, R.anim.fadeout);
                    txtSwipText.setAnimation(animationFadeIn);
                    txtSwipText.setVisibility(View.VISIBLE);
                    animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            txtSwipText.setAnimation(animationFadeOut);
                            txtSwipText.setVisibility(View.GONE);
                        }
                    });
                    return true;
                }

                // Mirror of onSwipeRight: swiping left advances to the next song with the same
                // label fade.
                public boolean onSwipeLeft() {
                    PlayerMainActivity.context.playNext();
                    final Animation animationFadeIn = AnimationUtils.loadAnimation(ActivityVisualizer.this, R.anim.fadein);
                    final Animation animationFadeOut = AnimationUtils.loadAnimation(ActivityVisualizer.this, R.anim.fadeout);
                    txtSwipText.setAnimation(animationFadeIn);
                    txtSwipText.setVisibility(View.VISIBLE);
                    animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            txtSwipText.setAnimation(animationFadeOut);
                            txtSwipText.setVisibility(View.GONE);
                        }
                    });
                    return true;
                }

                public boolean onSwipeBottom() {
                    return true;
                }
            });
            panelTop.bringToFront();
            txtSwipText.bringToFront();
        }
        fxVisualizer = null;
        // onActivityResume is called before load or FxVisualizer creation, matching the unpaused
        // state set just above.
        if (visualizer != null) {
            visualizerPaused = false;
            visualizer.onActivityResume();
            if (!visualizerRequiresThread) {
                visualizer.load(getApplication());
            } else {
                fxVisualizer = new FxVisualizer(getApplication(), visualizer, ActivityVisualizer.this);
            }
        }

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registered here and again in onResume; onPause unregisters it, so shakes are only
        // handled while the activity is in front.
        mSensorManager.registerListener(this, mAccelerometer,
                SensorManager.SENSOR_DELAY_NORMAL);

        btnFwd = (ImageView) findViewById(R.id.imgNextFullplayer);
        btnPrev = (ImageView) findViewById(R.id.imgpreviousFullplayer);
        btnPlay = (ImageView) findViewById(R.id.imgPlayFullplayer);
        // The main screen and the service toggle this button through imgPlayFullplayer.
        PlayerMainActivity.context.imgPlayFullplayer = btnPlay;
        btnFwd.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        playOrder = (ImageView) findViewById(R.id.imgPlayOrder);
        // The icon follows the play order in force, indexed by its value as in the click handler.
        playOrder.setImageResource(new int[]{R.drawable.singlecycle, R.drawable.order, R.drawable.shuffle, R.drawable.list_cycle}[Constant.repeateActiveState]);
        playList = (ImageView) findViewById(R.id.imgPlaylist);
        playList.setOnClickListener(this);
        playOrder.setOnClickListener(this);
        // The play button starts with the play look from the layout and switches to pause only if
        // the service is already playing.
        if (StreamService.mState == StreamService.State.Playing)
            btnPlay.setBackgroundResource(R.drawable.btnpauseselector);
        btnPrev.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The title is left as laid out when the service reports an empty song title.
        if (StreamService.getSongTitle().length() > 0) {
            tv_title.setText(StreamService.getSongTitle());
        }
    }

    @Override
    public void onFailure() {

    }

    /**
     * Releases visualizer resources once. With an FxVisualizer, destroying it is the whole job
     * here; otherwise loading is cancelled, the visualizer is released and onFinalCleanup pauses
     * it and drops its view. Views are nulled afterward, so nothing may touch panelControls or
     * panelTop after this runs.
     */
    private void finalCleanup() {
        if (fxVisualizer != null) {
            fxVisualizer.destroy();
            fxVisualizer = null;
        } else if (visualizer != null) {
            visualizer.cancelLoading();
            visualizer.release();
            onFinalCleanup();
        }
        info = null;
        panelControls = null;
        panelTop = null;
    }

    @Override
    public void onFinalCleanup() {
        // Safe to call twice: the null check and the visualizerPaused guard make later calls
        // no-ops.
        if (visualizer != null) {
            if (!visualizerPaused) {
                visualizerPaused = true;
                visualizer.onActivityPause();
            }
            visualizer.releaseView();
            visualizer = null;
        }
    }

    private void UpdateTitle(String title) {
        tv_title.setText(title);
    }

    @Override
    protected void onDestroy() {
        // Only clears the observer if it is still this activity, so an observer registered by
        // another screen is left in place.
        if (StreamService.observer == this)
            StreamService.observer = null;
        finalCleanup();
        mSensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgPlaylist:
                // The popup is kept in a field so its item click handler can dismiss it; -5 shifts
                // it slightly left of the playlist button.
                popupWindowSongs = popupWindowSongs();
                popupWindowSongs.showAsDropDown(v, -5, 0);
                break;
            case R.id.imgPlayOrder:
                // Each press steps the play order 0 → ORDER, 1 → SHUFFLE, 2 → LISTCYCLE, 3 →
                // SINGLECYCLE and shows the matching icon; values outside 0–3 leave everything
                // unchanged.
                switch (Constant.repeateActiveState) {
                    case 0:
                        Constant.repeateActiveState = Constant.ORDER;
                        playOrder.setImageResource(R.drawable.order);
                        break;
                    case 1:
                        Constant.repeateActiveState = Constant.SHUFFLE;
                        playOrder.setImageResource(R.drawable.shuffle);
                        break;
                    case 2:
                        Constant.repeateActiveState = Constant.LISTCYCLE;
                        playOrder.setImageResource(R.drawable.list_cycle);
                        break;
                    case 3:
                        Constant.repeateActiveState = Constant.SINGLECYCLE;
                        playOrder.setImageResource(R.drawable.singlecycle);
                        break;
                }
                break;

            case R.id.imgpreviousFullplayer:
                PlayerMainActivity.context.playPrevious();
                break;

            case R.id.imgPlayFullplayer:
                // Chooses between resuming and restarting. Example: with CURRENTPLAY 2 in a
                // five-song list, if the service's current item has the same song id as entry 2,
                // status becomes PLAY_PAUSE and setSongToPlayer toggles it; if the ids differ, the
                // index is out of range or there is no stream, status becomes PLAY_STOP and
                // playback starts fresh.
                if (Constant.PLAY_LIST != null && Constant.CURRENTPLAY >= 0 && Constant.CURRENTPLAY <= Constant.PLAY_LIST.size() - 1) {
                    if (StreamService.stream != null && StreamService.sItem != null && StreamService.sItem.getSongId() == (Constant.PLAY_LIST.get(Constant.CURRENTPLAY)).getSongId()) {
                        PlayerMainActivity.status = PlayerMainActivity.context.PLAY_PAUSE;
                    } else {
                        PlayerMainActivity.status = PlayerMainActivity.context.PLAY_STOP;
                    }
                } else {
                    PlayerMainActivity.status = PlayerMainActivity.context.PLAY_STOP;
                }
                PlayerMainActivity.context.setSongToPlayer();
                break;
            case R.id.imgNextFullplayer:
                PlayerMainActivity.context.playNext();
                break;
        }
    }

    @Override
    protected void onResume() {
        mSensorManager.registerListener(this, mAccelerometer,
                SensorManager.SENSOR_DELAY_NORMAL);
        // Registering on every resume makes this activity the one StreamService reports song
        // changes to while it is visible.
        StreamService.observer = this;
        super.onResume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed so other handlers still receive it.
        return false;
    }

    @Override
    public void onPlayerDestroyed() {

    }

    @Override
    public void onPlayerChanged(SongModel currentSong) {
        // Both the title bar and the swipe label show the new song's name, and the play button
        // shows pause while playing and play otherwise.
        UpdateTitle(currentSong.getSongName());
        txtSwipText.setText(currentSong.getSongName());
        if (StreamService.mState == StreamService.State.Playing)
            btnPlay.setBackgroundResource(R.drawable.btnpauseselector);
        else
            btnPlay.setBackgroundResource(R.drawable.btnplayselector);
    }

    @Override
    public void onPlayerControlModeChanged(boolean playerBasicMode) {

    }

    @Override
    public void onPlayerGlobalVolumeChanged(int vol) {

    }

    @Override
    public void onPlayerAudioSinkChanged() {

    }

    @Override
    public void onPlayerMediaButtonPrevious() {

    }

    @Override
    public void onPlayerMediaButtonNext() {

    }

    /**
     * Builds, but does not show, a focusable popup listing every song name in Constant.PLAY_LIST
     * in playlist order, with the current song scrolled into view when CURRENTPLAY is a valid
     * index.
     */
    public PopupWindow popupWindowSongs() {

        // inflate the layout of the popup window
        LayoutInflater inflater = LayoutInflater.from(ActivityVisualizer.this);
        View layout = inflater.inflate(R.layout.popup_window_listview, null);
        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(ActivityVisualizer.this);
        // the drop down list is a list view
        ListView listViewSongs = (ListView) layout.findViewById(R.id.listView1);
        // PLAY_LIST must be non-null here; an empty list produces an empty popup.
        String listPopup[] = new String[Constant.PLAY_LIST.size()];
        for (int i = 0; i < Constant.PLAY_LIST.size(); i++) {
            listPopup[i] = Constant.PLAY_LIST.get(i).getSongName();
        }
        listViewSongs.setAdapter(songsAdapter(listPopup));

        if (Constant.CURRENTPLAY >= 0 && Constant.CURRENTPLAY < Constant.PLAY_LIST.size()) {
            listViewSongs.setSelection(Constant.CURRENTPLAY);
            listViewSongs.setSelected(true);
        }
        listViewSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Dismissing first and then setting CURRENTPLAY with status "specific" makes
                // setSongToPlayer play exactly the tapped row, e.g. tapping row 4 plays PLAY_LIST
                // entry 4.
                if (popupWindowSongs != null && popupWindowSongs.isShowing()) {
                    popupWindowSongs.dismiss();
                }
                Constant.CURRENTPLAY = position;
                PlayerMainActivity.status = "specific";
                PlayerMainActivity.context.setSongToPlayer();

            }
        });

        // some other visual settings for popup window
        popupWindow.setFocusable(true);
        // Popup size comes from dimension resources, converted to whole pixels.
        popupWindow.setWidth(getResources().getDimensionPixelOffset(R.dimen.twozerozero));
        popupWindow.setHeight(getResources().getDimensionPixelOffset(R.dimen.threetwozero));
        popupWindow.setContentView(layout);

        return popupWindow;
    }

    /**
     * Wraps the names in an adapter whose rows are plain white single-line text views built fresh
     * for each position.
     */
    private ArrayAdapter<String> songsAdapter(String songsArray[]) {
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(ActivityVisualizer.this, android.R.layout.simple_list_item_1, songsArray) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        // visual settings for the list item
                        String item = getItem(position);
                        TextView listItem = new TextView(ActivityVisualizer.this);

                        listItem.setText(item);
                        // The row position is stored as the view's tag.
                        listItem.setTag(position);
                        listItem.setTextSize(12);
                        listItem.setSingleLine(true);
                        listItem.setPadding(10, 10, 10, 10);
                        listItem.setTextColor(Color.WHITE);

                        // The row for the currently playing song gets a fixed highlight background
                        // with black text, while every other row keeps white text.
                        if (Constant.CURRENTPLAY >= 0 && Constant.CURRENTPLAY < Constant.PLAY_LIST.size() && Constant.CURRENTPLAY == position) {
                            listItem.setBackgroundColor(Color.parseColor("#c4c4c4"));
                            listItem.setTextColor(Color.BLACK);
                        }
                        return listItem;
                    }
                };

        return adapter;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Raw accelerometer values for the x, y and z axes.
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (!mInitialized) {
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            mInitialized = true;
        } else {
            // Only x and y are compared; the z delta is not used in the decision.
            float deltaX = Math.abs(mLastX - x);
            float deltaY = Math.abs(mLastY - y);
            if (deltaX < NOISE) deltaX = 0.0f;
            if (deltaY < NOISE) deltaY = 0.0f;
            // The last reading is refreshed below whether or not shake is enabled, so turning the
            // setting on does not trigger a jump from an old reading.
            if (Constant.getShakeOnOff(this)) {
                // A horizontal shake needs the x change to beat the y change and exceed 20 in one
                // step. Example: last x 15, new x -8 gives 23 > 20, so the next song plays; last x
                // -8, new x 15 gives -23 < -20, so the previous song plays.
                if (deltaX > deltaY) {
                    // Horizontal shaking
                    if (mLastX - x > 20) {
                        PlayerMainActivity.context.playNext();
                        final Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
                        final Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
                        txtSwipText.setAnimation(animationFadeIn);
                        txtSwipText.setVisibility(View.VISIBLE);
                        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                txtSwipText.setAnimation(animationFadeOut);
                                txtSwipText.setVisibility(View.GONE);
                            }
                        });

                    } else if (mLastX - x < -20) {
                        // Same label fade as the next-song branch.
                        PlayerMainActivity.context.playPrevious();
                        final Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
                        final Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
                        txtSwipText.setAnimation(animationFadeIn);
                        txtSwipText.setVisibility(View.VISIBLE);
                        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                txtSwipText.setAnimation(animationFadeOut);
                                txtSwipText.setVisibility(View.GONE);
                            }
                        });
                    }
                }
                mLastX = x;
                mLastY = y;
                mLastZ = z;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
