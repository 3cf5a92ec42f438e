/*
 * Plays the game's short sound effects through one shared SoundPool and a looping background track
 * through one MediaPlayer, both held in static fields behind a lazily created singleton. The
 * constructor first releases any pool and player still held by those statics and creates the music
 * player. It then starts SoundLoadTask, which builds the pool on a worker thread and, back on the
 * main thread, loads every effect and stores its id. Each play method and startMusic goes ahead
 * only when the sound preference is on, the socket is not reconnecting and the app counts as
 * foreground. Calls made before loading finishes find a null pool or unassigned ids.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;

import com.renlatia.Helper.PreferenceManager;
import com.renlatia.tonkpro.R;

import java.util.List;

public class SoundManager {

    /**
     * The single shared object; set only by getInstance.
     */
    private static SoundManager instance;
    private static Context context;
    /**
     * Ids returned by SoundPool.load; each one stays 0 until loadSounds assigns it, so a play call
     * made before then passes 0 to play.
     */
    private static int userTurnSoundId, musicSwitchSoundId, tabChangeSoundId, buttonClickSoundId, tonkOutSoundId,
            singleCardThrowSoundId, timeOutSoundId, timeOutTrinSoundId, slotMachineClickSoundId, cardDealingSoundId,
            collectBootValueSoundId, spinWheelSoundId, dailyBonusSoundId;

    /**
     * Static, so SoundLoadTask and any later instance reach the same pool; it stays null until
     * doInBackground has built it.
     */
    private static SoundPool soundPool;
    private AudioManager audioManager;
    private static MediaPlayer musicPlayer;

    /**
     * The private constructor runs only through getInstance, while instance is still null.
     */
    private SoundManager() {
        if (instance != null) {
            instance.releaseSoundPool();
        }
        //this has to be above the -> soundPool = new SoundPool
        context = PreferenceManager.appContext;

        // The pool and player are static, so they can outlive an earlier instance; they are
        // released here before being replaced.
        if (soundPool != null) {
            soundPool.release();
        }
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }

        // MediaPlayer.create returns a player that is already prepared, so startMusic can call
        // start on it directly; looping keeps the track repeating until stopMusic pauses it.
        musicPlayer = MediaPlayer.create(context, R.raw.reel_final);
        musicPlayer.setLooping(true);

        // Read by getVolumeRatio on every effect played.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        //initializing sounds asynchronously
        new SoundLoadTask().execute();
    }

    /**
     * The first call builds the object and starts the sound loading; later calls return that same
     * object without reloading anything.
     */
    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * Picks the attribute-based builder on API 21 and above and the deprecated constructor below
     * that; the returned flag tells loadSounds whether it must fall back to the legacy pool.
     */
    private boolean createSoundPool() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createSoundPoolWithAttributes();
        } else {
            createLegacySoundPool();
        }
        return  soundPool != null;
    }

    @SuppressWarnings("deprecation")
    private void createLegacySoundPool() {
        // Up to five effects can sound at once on the music stream; the last argument is the
        // sample-rate converter quality, where 0 is the default.
        soundPool = new SoundPool(5,
                AudioManager.STREAM_MUSIC,
                0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createSoundPoolWithAttributes() {
        // Marks the effects as game sonification, so the system routes them as game audio instead
        // of media playback.
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // Same limit of five simultaneous streams as the legacy pool.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(5)
                .setAudioAttributes(attributes)
                .build();
    }
    /**
     * Nulling the field makes every play method and pauseSounds skip the pool afterwards; any
     * exception from release is printed rather than thrown.
     */
    private void releaseSoundPool() {
        try {
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales effects to the user's music volume, for example 7 of a 15-step maximum gives 7 / 15 ≈
     * 0.47; the float cast stops the division from truncating to 0.
     */
    private float getVolumeRatio() {
        //Getting the user sound settings
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Reports foreground when the first running process has foreground importance; with no context
     * it returns true, so sounds are not blocked before the context is set.
     */
    private boolean isAppInForeground(){
        List<ActivityManager.RunningAppProcessInfo> taskInfo = null;
        if(context!=null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null){
                taskInfo = activityManager.getRunningAppProcesses(); // tasks would list this app in the background too
            }
            return taskInfo != null && taskInfo.get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
        return true;
    }

    /**
     * Pauses every effect that is sounding, as when the table goes to the background.
     */
    public void pauseSounds() {
        if (soundPool != null) {
            // autoPause pauses all active streams of this pool at once.
            soundPool.autoPause();
        }
    }

    public void playMusicSwitchSound(){
        // The same four-part check guards every play method: a pool must exist, the sound setting
        // must be on, the socket must not be reconnecting and the app must be in the foreground.
        if(soundPool != null && PreferenceManager.getSound() && !SocketManager.isReconnecting() && isAppInForeground()){
            // The same volume on both channels, priority 1, loop 0 to play once, and rate 1f for
            // normal speed.
            soundPool.play(musicSwitchSoundId,
                    getVolumeRatio(),
                    getVolumeRatio(),
                    1, 0, 1f);
        }
    }

    public void playTabChangeSound(){
        if(soundPool != null && PreferenceManager.getSound() && !SocketManager.isReconnecting() && isAppInForeground()){
            soundPool.play(tabChangeSoundId,
                    getVolumeRatio(),
                    getVolumeRatio(),
                    1, 0, 1f);
        }
    }

    public void playButtonClickSound(){
        if(soundPool != null && PreferenceManager.getSound() && !SocketManager.isReconnecting() && isAppInForeground()){
            soundPool.play(buttonClickSoundId,
                    getVolumeRatio(),
                    getVolumeRatio(),
                    1, 0, 1f);
        }
    }

    public void playTonkOutSound(){
        if(soundPool != null && PreferenceManager.getSound() && !SocketManager.isReconnecting() && isAppInForeground()){
            soundPool.play(tonkOutSoundId,
                    getVolumeRatio(),
                    getVolumeRatio(),
                    1, 0, 1f);
        }
    }

    public void playSingleCardThrowSound(){
        if(soundPool != null && PreferenceManager.getSound() && !SocketManager.isReconnecting() && isAppInForeground()){
            soundPool.play(singleCardThrowSoundId,
                    getVolumeRatio(),
                    getVolumeRatio(),
                    1, 0, 1f);
        }
    }

    /**
     * Like every effect, this plays at a volume read fresh from the music stream at the moment of
     * the call.
     */
    public void playUserTurnSound() {
        if(soundPool != null && PreferenceManager.getSound() && !SocketManager.isReconnecting() && isAppInForeground()){
            soundPool.play(userTurnSoundId,
                    getVolumeRatio(),
                    getVolumeRatio(),
                    1, 0, 1f);
        }
    }

    public void playTimeOutSound() {
        if(soundPool != null && PreferenceManager.getSound() && !SocketManager.isReconnecting() && isAppInForeground()){
            soundPool.play(timeOutSoundId,
                    getVolumeRatio(),
                    getVolumeRatio(),
                    1, 0, 1f);
        }
    }

    public void playTimeOutTrinSound(){
        if(soundPool != null && PreferenceManager.getSound() && !SocketManager.isReconnecting() && isAppInForeground()){
            soundPool.play(timeOutTrinSoundId,
                    getVolumeRatio(),
                    getVolumeRatio(),
                    1, 0, 1f);
        }
    }

    public void playSlotMachineClickSound(){
        if(soundPool != null && PreferenceManager.getSound() && !SocketManager.isReconnecting() && isAppInForeground()){
            soundPool.play(slotMachineClickSoundId,
                    getVolumeRatio(),
                    getVolumeRatio(),
                    1, 0, 1f);
        }
    }

    public void playCollectBootValueSound(){
        if(soundPool != null && PreferenceManager.getSound() && !SocketManager.isReconnecting() && isAppInForeground()){
            soundPool.play(collectBootValueSoundId,
                    getVolumeRatio(),
                    getVolumeRatio(),
                    1, 0, 1f);
        }
    }

    public void playCardDealingSound(){
        if(soundPool != null && PreferenceManager.getSound() && !SocketManager.isReconnecting() && isAppInForeground()){
            soundPool.play(cardDealingSoundId,
                    getVolumeRatio(),
                    getVolumeRatio(),
                    1, 0, 1f);
        }
    }

    public void playSpinWheelSound(){
        if(soundPool != null && PreferenceManager.getSound() && !SocketManager.isReconnecting() && isAppInForeground()){
            soundPool.play(spinWheelSoundId,
                    getVolumeRatio(),
                    getVolumeRatio(),
                    1, 0, 1f);
        }
    }

    /**
     * Effects can only overlap up to the pool's five streams.
     */
    public void playDailyBonusSound(){
        if(soundPool != null && PreferenceManager.getSound() && !SocketManager.isReconnecting() && isAppInForeground()){
            soundPool.play(dailyBonusSoundId,
                    getVolumeRatio(),
                    getVolumeRatio(),
                    1, 0, 1f);
        }
    }

    public void startMusic() {
        // The isPlaying check keeps a second call from restarting the track; after stopMusic it
        // starts again from position 0.
        if(musicPlayer != null && !musicPlayer.isPlaying() && PreferenceManager.getSound() && !SocketManager.isReconnecting() && isAppInForeground()){
            musicPlayer.start();
        }
    }

    /**
     * Pauses and rewinds, so a later startMusic plays from the start; any error is printed and
     * never reaches the caller.
     */
    public void stopMusic() {
        try{
            if(musicPlayer != null && musicPlayer.isPlaying()){
                musicPlayer.pause();
                musicPlayer.seekTo(0);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Being an inner class, it reads the outer static pool, context and id fields directly.
     */
    @SuppressLint("StaticFieldLeak")
    class SoundLoadTask extends AsyncTask<Void, Void, Boolean> {

        private SoundLoadTask() {}

        /**
         * Runs on the worker thread through doInBackground, so the pool is built off the main
         * thread.
         */
        protected Boolean prepareSoundPool(Void... params) {
            return createSoundPool();
        }

        /**
         * Runs on the main thread through onPostExecute, after the pool has been created or has
         * failed to be created.
         */
        protected void loadSounds(Boolean result) {
            super.onPostExecute(result);

            // When the attribute-based builder produced no pool, the deprecated constructor is
            // tried once as a fallback.
            if (!result) {
                createLegacySoundPool();
            }

            // Each load returns at once with an id while decoding goes on in the background, so an
            // id can exist before its sound is ready to play.
            if (soundPool != null) {
                userTurnSoundId = soundPool.load(context, R.raw.on_user_turn, 1);
                musicSwitchSoundId = soundPool.load(context, R.raw.music_on_off_switch, 1);
                tabChangeSoundId = soundPool.load(context, R.raw.tab_change, 1);
                buttonClickSoundId = soundPool.load(context, R.raw.buttonclick, 1);
                tonkOutSoundId = soundPool.load(context, R.raw.tonk_out, 1);
                singleCardThrowSoundId = soundPool.load(context, R.raw.single_card_throw, 1);
                timeOutSoundId = soundPool.load(context, R.raw.time_out_sound, 1);
                timeOutTrinSoundId = soundPool.load(context, R.raw.time_out_sound_trin, 1);
                slotMachineClickSoundId = soundPool.load(context, R.raw.slot_machine_button_click, 1);
                cardDealingSoundId = soundPool.load(context, R.raw.card_dealing_single, 1);
                collectBootValueSoundId = soundPool.load(context, R.raw.collect_bootvalue, 1);
                spinWheelSoundId = soundPool.load(context, R.raw.spin_wheel_appear, 1);
                dailyBonusSoundId = soundPool.load(context, R.raw.when_strip_come_in_dailybonus, 1);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return prepareSoundPool(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            loadSounds(result);
        }
    }

}
