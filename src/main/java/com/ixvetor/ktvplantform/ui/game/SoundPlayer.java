/*
 * Plays the games' background music and short sound effects. Two looping MediaPlayers, one for the
 * prepare screen and one for in-game, and a SoundPool of ten effects keyed 1 to 10 live in static
 * fields. Each new SoundPlayer therefore releases what an earlier one built before creating fresh
 * ones. setGameState picks which track startMusic and the prepared callbacks may start, and both
 * also require is_musicOpen and the static musicOpen. Effects play only while is_soundOpen and
 * soundOpen are both true.
 */
package com.ixvetor.ktvplantform.ui.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.ixvetor.ktvplantform.R;

import java.util.HashMap;

/**
 * 声音播放辅助类
 */

@SuppressLint("UseSparseArrays")
public class SoundPlayer {

    /** 游戏内音乐 */
    private static MediaPlayer bg_music_ingame;
    /** 准备界面/浮层音乐 */
    private static MediaPlayer bg_music_before_game;
    /**
     * Static, so all SoundPlayer instances share these players and this pool. Each new instance
     * releases and replaces them.
     */
    private static HashMap<Integer, Integer> soundPoolMap;
    private static SoundPool soundPool;

    public static final String STATE_INGAME = "ingame";
    public static final String STATE_PREPARE = "prepare";

    private Context context;

    public SoundPlayer(Context context) {
        this.context = context;

        // Releasing first matters because initMusic and initSound overwrite the static fields,
        // which would otherwise leave the old players unreachable and never released.
        release(); // the players and pool an earlier instance made
        initMusic(context);
        initSound(context);
    }

    /**
     * 全局静音控制开关，禁用音乐
     */
    public static boolean musicOpen = true;

    /**
     * 全局静音控制开关，禁用音效
     */
    public static boolean soundOpen = true;

    /** 禁用/开启音乐 */
    public boolean is_musicOpen = false;

    /** 禁用/开启音效 */
    public boolean is_soundOpen = true;

    /** 当前游戏状态。方便实现音乐切换。 */
    private volatile String currentState = STATE_PREPARE;

    /**
     * @method description：初始化音乐
     * @param context
     */
    private void initMusic(Context context) {
        bg_music_before_game = MediaPlayer.create(context,
                R.raw.sound_before_ingame);

        bg_music_before_game.setAudioStreamType(AudioManager.STREAM_MUSIC);
        bg_music_before_game.setLooping(true);

        bg_music_before_game
                .setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning false marks the error as unhandled, so MediaPlayer goes on to
                        // call any completion listener.
                        return false;
                    }
                });

        bg_music_before_game
                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Starts the prepare track only if the state is still prepare and both
                        // music flags are on.
                        if (currentState.equals(STATE_PREPARE) && is_musicOpen
                                && musicOpen)
                            mp.start();
                    }
                });

        bg_music_ingame = MediaPlayer
                .create(context, R.raw.background_music);

        bg_music_ingame.setAudioStreamType(AudioManager.STREAM_MUSIC);
        bg_music_ingame.setLooping(true);

        bg_music_ingame
                .setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });

        bg_music_ingame
                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Same check for the in-game track, against the ingame state.
                        if (currentState.equals(STATE_INGAME) && is_musicOpen
                                && musicOpen)
                            mp.start();
                    }
                });

    }

    /**
     * @method description：初始化音效
     * @param context
     */
    private void initSound(Context context) {
        // Allows up to 10 effects at once on the music stream. The third argument is the
        // sample-rate quality, which the platform ignores.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap<Integer, Integer>();
        // Keys 1 to 10 are the values callers pass to playSounds. For example, key 1 is the menu
        // tap played by every button on the prepare screen.
        soundPoolMap.put(1, soundPool.load(context, R.raw.tab2menu, 1));
        soundPoolMap.put(2, soundPool.load(context, R.raw.allin, 1));
        soundPoolMap.put(3, soundPool.load(context, R.raw.bet, 1));
        soundPoolMap.put(4,
                soundPool.load(context, R.raw.bubbling_message, 1));
        soundPoolMap.put(5,
                soundPool.load(context, R.raw.delivery_cards1, 1));
        soundPoolMap.put(6,
                soundPool.load(context, R.raw.delivery_cards2, 1));
        soundPoolMap.put(7, soundPool.load(context, R.raw.lose_money, 1));
        soundPoolMap.put(8, soundPool.load(context, R.raw.make_money, 1));
        soundPoolMap.put(9, soundPool.load(context,
                R.raw.turn_over_the_cards, 1));
        soundPoolMap.put(10, soundPool.load(context, R.raw.five_dragons, 1));
    }

    /**
     * @method description：播放音效
     * @param sound
     *            音效的SoundPool键值
     * @param loop
     *            0为不循环，-1为循环
     */
    public void playSounds(int sound, int loop) {
        AudioManager mgr = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = mgr
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mgr
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Both operands are floats, so the division is not integer division. For example, a
        // current volume of 9 with a maximum of 15 plays the effect at 0.6 on both channels.
        float volume = streamVolumeCurrent / streamVolumeMax;
        if (is_soundOpen && soundOpen)
            soundPool
                    .play(soundPoolMap.get(sound), volume, volume, 1, loop,
                            1f);
    }

    /**
     * @method description：播放音乐
     */
    public void startMusic() {
        // The in-game state is checked first. A state string other than the two constants starts
        // no music.
        if (currentState.equals(STATE_INGAME) && is_musicOpen && musicOpen)
            bg_music_ingame.start();
        else if (currentState.equals(STATE_PREPARE) && is_musicOpen
                && musicOpen)
            bg_music_before_game.start();

    }

    /**
     * @method description：设置游戏状态。该状态将影响音乐的播放。
     * @param state
     */
    public void setGameState(String state) {
        this.currentState = state;
    }

    /**
     * @method description：停止准备界面音乐
     */
    public void stopBgMusicBeforeGame() {
        // Pausing and then rewinding to 0 makes the next start play the track from the beginning.
        // Nothing happens if the track is not playing.
        if (bg_music_before_game != null
                && bg_music_before_game.isPlaying()) {
            bg_music_before_game.pause();
            bg_music_before_game.seekTo(0);
        }
    }

    /**
     * @method description：停止游戏内音乐
     */
    public void stopBgMusicIngame() {
        // Unlike the prepare track, this pauses and rewinds without checking isPlaying.
        if (bg_music_ingame != null) {
            bg_music_ingame.pause();
            bg_music_ingame.seekTo(0);
        }
    }

    /**
     * @method description：释放音乐资源
     */
    public void release() {
        // Each player is stopped, released and then nulled, so a second call to release finds
        // nothing left to free.
        if (bg_music_before_game != null) {
            bg_music_before_game.stop();
            bg_music_before_game.release();
            bg_music_before_game = null;
        }

        if (bg_music_ingame != null) {
            bg_music_ingame.stop();
            bg_music_ingame.release();
            bg_music_ingame = null;
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // The map is cleared rather than nulled; initSound assigns a new map in any case.
        if (soundPoolMap != null)
            soundPoolMap.clear();
    }

    /**
     * @method description：关闭所有音乐
     */
    public void stopAllMusic() {
        // Stops both tracks; the SoundPool effects are left untouched.
        stopBgMusicBeforeGame();
        stopBgMusicIngame();
    }
}
