/*
 * Holds application-wide state as static fields shared by every screen: build switches, screen
 * metrics, cached bitmaps, the current media list and its filters, playback mode counters, and the
 * per-preset sound settings table. There are no instance members, so the values outlive any single
 * activity. Initialize must run before the media list, playlist manager or filters are read, and
 * setPackageName must run before the name and title strings are read. Until then, those references
 * are null and the filters hold the default 0. A few fields, such as screen_manager, stack_act and
 * the section arrays, are filled when the class loads.
 */
package com.zalsalin.sound.player__lite;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;
import android.widget.ArrayAdapter;

import java.util.Stack;

import jp.co.welsalor.tdolbymp__lite.R;
import jp.co.zalrivio.IgnoreManager;
import jp.co.zalrivio.PlayListManager;
import jp.co.zalrivio.ScreenManager;
import jp.co.zalrivio.SwipeDetector;

/**
 * 全体で使用する永続的に保存するデータを格納します。 <br>
 * スコープ static 永続的<br>
 */
public class App {

    /**
     * As static final primitives, this and the other final boolean switches are compile-time
     * constants that Java copies into each class reading them. Changing one means recompiling
     * those classes too.
     */
    public static final boolean isFree = true; // フリーフラグ
    public static boolean isInitHeadset;
    public static final boolean isDebug = false;

    public static final int BASE_W = 720;
    public static final int BASE_H = 1205;

    public static String PACKAGE_NAME;
    public static String APP_TITLE;
    /**
     * Assigns both strings on every call; until the first call they are null.
     */
    public static void setPackageName() {
        PACKAGE_NAME = "jp.co.welsalor.tdolbymp__lite.ui.lock";
        APP_TITLE = "TxDOLBY Music Player LITE CRACK\n Version 2.1\n";
    }

    /** メディアリストとプレイリストを初期化し、再生状態をリセットします。 */
    public static void Initialize(Activity act, ContentResolver resolver) {
        // Clears the remembered item and puts both filters at -1 before the list is rebuilt.
        lastPlayedItem = null;
        currentFilterArtistID = -1;
        currentFilterAlbumID = -1L;
        // The media list is rebuilt from the resolver on each call, replacing any previous one. A
        // new playlist manager is then created and loaded with act.
        currentMediaList = PMediaList.buildList(act, resolver);
        playlist_manager = new PlayListManager();
        playlist_manager.updatePlayLists(act);
        // Repeat, crossfade and shuffle modes all return to 0. shuffle_st_bk, repeat_count and
        // dolby_st are left as they were.
        repeat_st = 0;
        crossfade_st = 0;
        shuffle_st = 0;
    }

    public static SaveData data;
    /**
     * Three independent flags, all false at load. isPlugged is not derived from the other two in
     * this class.
     */
    public static boolean isHpPlugged = false;
    public static boolean isBtPlugged = false;
    public static boolean isPlugged = false;
    public static boolean isPlaying = false;
    public static boolean isPrevious = false;
    public static boolean isFreePlay = false;

    /**
     * Display metrics stay 0 until assigned.
     */
    public static float height_pixels;
    public static float width_pixels;
    public static float density;
    public static float scaled_density;
    public static float dm_swidth;
    public static float swidth;
    public static float sheight;
    public static int height;
    public static int width;
    public static boolean isDolbyEffect = false;
    public static PMediaList currentMediaList; // 再生中のリスト
    /**
     * Initialize sets this to null, so after a rebuild no earlier item is remembered.
     */
    public static PMediaItem lastPlayedItem;

    // アルバムアートの保存
    public static Bitmap current_image;
    /**
     * Like the other bitmap slots, this starts null and is only ever replaced by assignment;
     * nothing here recycles the old bitmap.
     */
    public static Bitmap current_image_notif;
    public static int noitfWidth;
    public static int noitfHeight;
    public static final int thumb_size = 96;
    public static Bitmap img_150;
    public static Bitmap img_700;
    public static Bitmap img_1800;
    public static Bitmap img_3500;
    public static Bitmap img_7000;
    public static Bitmap img_350;
    public static Bitmap img_50;
    // 画像保存
    public static Bitmap img_music_title;
    public static Bitmap img_artist_title;
    public static Bitmap img_album_title;
    // tab_edit
    public static Bitmap img_label_eq;
    public static Bitmap img_help_off;
    public static Bitmap img_help_on;
    public static Bitmap img_eq_btn_on_flat;
    public static Bitmap img_eq_btn_off_flat;
    public static Bitmap img_eq_btn_on_balanced;
    public static Bitmap img_eq_btn_off_balanced;
    public static Bitmap img_eq_btn_on_wide;
    public static Bitmap img_eq_btn_off_wide;
    public static Bitmap img_eq_btn_on_mild;
    public static Bitmap img_eq_btn_off_mild;
    public static Bitmap img_eq_btn_on_heavy;
    public static Bitmap img_eq_btn_off_heavy;
    public static Bitmap img_eq_btn_on_clear;
    public static Bitmap img_eq_btn_off_clear;
    public static Bitmap img_eq_btn_on_custom;
    public static Bitmap img_eq_btn_off_custom;
    public static Bitmap img_eq_btn_on_save;
    public static Bitmap img_eq_btn_off_save;
    public static Bitmap img_eq_swich_lane_ms;
    public static Bitmap img_eq_switch_ms;
    public static Bitmap img_eq_swich_lane;
    public static Bitmap img_eq_switch_lane;
    public static Bitmap img_eq_switch;
    public static Bitmap img_eq_help_preset;
    public static Bitmap img_eq_help2;
    public static Bitmap img_eq_help_eq;
    public static Bitmap img_eq_help_ms;
    public static Bitmap img_label_ms;
    public static Bitmap img_eq_help_dolby;
    public static Bitmap img_label_nb;
    public static Bitmap img_eq_lane;
    public static Bitmap img_eq_slider_on;
    public static Bitmap img_eq_slider_off;
    public static Bitmap img_eq_back_on;
    public static Bitmap img_eq_back_off;
    public static Bitmap img_eq_bg;
    // SC
    public static Bitmap img_ms0_off;
    public static Bitmap img_ms0_on;
    public static Bitmap img_ms1_off;
    public static Bitmap img_ms1_on;
    public static Bitmap img_ms2_off;
    public static Bitmap img_ms2_on;
    public static Bitmap img_ms3_off;
    public static Bitmap img_ms3_on;
    public static Bitmap img_nb1_off;
    public static Bitmap img_nb1_on;
    public static Bitmap img_nb2_off;
    public static Bitmap img_nb2_on;
    public static Bitmap img_nb3_off;
    public static Bitmap img_nb3_on;
    public static Bitmap img_nb4_off;
    public static Bitmap img_nb4_on;
    // NP
    public static Bitmap img_now_playing_off;
    public static Bitmap img_now_playing_on;
    public static Bitmap img_footer_ar_off;
    public static Bitmap img_footer_ar_on;
    public static Bitmap img_footer_al_off;
    public static Bitmap img_footer_al_on;
    public static Bitmap img_footer_song_off;
    public static Bitmap img_footer_song_on;
    public static Bitmap img_footer_db_off;
    public static Bitmap img_footer_db_on;
    public static Bitmap img_play_c_rew_off;
    public static Bitmap img_play_c_rew_on;
    public static Bitmap img_play_c_pause_off;
    public static Bitmap img_play_c_pause_on;
    public static Bitmap img_play_c_fow_off;
    public static Bitmap img_play_c_fow_on;
    public static Bitmap img_play_c_off;
    public static Bitmap img_play_c_on;
    //NP dolby on_off
    public static Bitmap img_play_db_off_off;
    public static Bitmap img_play_db_off_on;
    public static Bitmap img_play_db_clear_off;
    public static Bitmap img_play_db_clear_on;
    public static Bitmap img_play_db_balanced_off;
    public static Bitmap img_play_db_balanced_on;
    public static Bitmap img_play_db_wide_off;
    public static Bitmap img_play_db_wide_on;
    public static Bitmap img_play_db_mild_off;
    public static Bitmap img_play_db_mild_on;
    public static Bitmap img_play_db_heavy_off;
    public static Bitmap img_play_db_heavy_on;
    public static Bitmap img_play_db_flat_off;
    public static Bitmap img_play_db_flat_on;
    public static Bitmap img_play_db_custom_off;
    public static Bitmap img_play_db_custom_on;
    public static Bitmap img_menu_line;
    public static Bitmap img_menu_version;
    public static Bitmap img_menu_help;
    public static Bitmap img_menu_end;
    public static Bitmap img_lite_banner;
    public static Bitmap img_notif_base;
    /**
     * Starts false like the view flags below it.
     */
    public static boolean isReadyToFinish = false;

    public static Bitmap img_db_off;
    public static Bitmap img_db_on;
    public static Bitmap img_lbl_effect_param;
    public static Bitmap img_nb_off;

    // RepeatShare
    public static Bitmap img_repeat_off;
    public static Bitmap img_repeat_one;
    public static Bitmap img_repeat_all;
    public static Bitmap img_back_on;
    public static Bitmap img_back_off;

    /**
     * Initialize does not set this, unlike playlist_manager, so it stays null until assigned.
     */
    public static IgnoreManager ignore_manager;
    public static int repeat_st;
    public static int repeat_count;
    public static int shuffle_st;
    /**
     * Initialize does not reset this, so its value survives a rebuild.
     */
    public static int shuffle_st_bk;
    public static int crossfade_st;
    public static int dolby_st;

    /**
     * Three separate ints with no combined date field; all default to 0.
     */
    public static int start_year;
    public static int start_month;
    public static int start_day;
    public static int current_index;
    public static PlayListManager playlist_manager;
    public static PMediaAlbum cur_album;
    public static PMediaArtist cur_artist;
    /**
     * The album filter is a long while the artist filter is an int; Initialize sets both to -1.
     */
    public static long currentFilterAlbumID;
    public static int currentFilterArtistID;

    /**
     * One adapter per list kind; all start null.
     */
    public static ArrayAdapter<PMediaItem> adapter_music;
    public static ArrayAdapter<PMediaAlbum> adapter_album;
    public static ArrayAdapter<PMediaArtist> adapter_artist;
    public static ArrayAdapter<PMediaPlayList> adapter_playlist;

    /** 再生リストのセクションロジックを実装する */
    public static final boolean MODE_SECTION_PRIPROCESS = true;
    public static final boolean MODE_ARTIST_ALL_MUSIC = true;
    /** 共通コンポーネントのリソスを切り替えを実装する */
    public static final boolean MODE_TAB_SETTING_DRAWABLE = true;
    /** 再生リストでflingを使用するか　true：スワイプ　false:フリック */
    public static final boolean MODE_LISTITEM_SWIPE = false;
    public static final boolean MODE_LONGNAME = true;
    /**
     * Four list kinds whose ordinals run 0 to 3 in the order declared.
     */
    public static enum MUSICLIST_MODE {
        ALLMUSIC,
        ALBUM,
        ARTISTALL,
        PLAYLIST;
    }

    public static SwipeDetector swipeDetector;

    /**
     * Built when the class loads, so it exists before Initialize runs and is not replaced by it.
     */
    public static ScreenManager screen_manager = new ScreenManager();

    public static boolean isViewDialog = false;
    public static boolean isViewPanel = false;
    public static boolean isViewInfo = false;
    public static int header_height;
    /**
     * These two heights are fixed, while header_height is mutable.
     */
    public static final int HEADER_HEIGHT = 265;
    public static final int HEADER_HEIGHT_TOP = 210;
    public static final int ON_BACK_TIME = 2;
    public static boolean isPlayingActivity;
    public static RemoteControlClient rcc;

    public static final int service_interval = 1000;
    public final static int SAVE_TIMING = 20000;
    public static String SITE_URL = "http://campaign.example/";
    public static String UPGRADE_URL = "market://details?id=jp.co.welsalor.tdolbymp";
    /** バナーのリンクURL(クリック後Urlを開く) */
    public static String BANNER_SITE_URL = "http://campaign.example/";
    /** バナーボタンの表示・非表示切替 */
    public static boolean isBannerView = true;
    public static boolean dolby_nowplaying_request = false;
    public static final boolean ENABLE_SAVE_WHEN_REMOVE_HEADPHONE = true;
    /* 種々機能のＯＮ/ＯＦＦ ------------------------------------------------------------------------------*/
    public static final boolean ENABLE_SHARE_SOCIALAUTH = true;
    public static final boolean ENABLE_LOAD_PLAYLIST = true;

    public static final boolean ENABLE_IGNORE_LIST = true;
    public static final boolean ENABLE_LOAD_LIRYCS = true; // 歌詞機能

    /**
     * Not final, unlike the neighbouring switches, so it can change at runtime and is not copied
     * into other classes at compile time.
     */
    public static boolean MODE_NOWPLAYING_FOOTER_CHANGE = true;

    public static final boolean ENABLE_FIRST_INIT_AUTO_ON_EFFECT = true;
    public static final boolean ENABLE_NOWPLAYING_OFF_WHEN_REMOVE_HEADPHONE = true;
    public static final boolean DISABLE_RESUME_REPAINT = true;
    public final static boolean ENABLE_SHARE_BUTTON = true;

    public final static boolean DISABLE_CLEAR_TAB = true;
    public final static boolean DISABLE_REPAINT_TAB = true;
    public final static boolean DISABLE_EFFECT_AUTO_ON = true;
    ////////-----------------------------------------------------------------------------
    public static String top_screen = "artist";

    public static float volume_rate;
    public static float volume_rate2;
    public static float tabSize;

    /**
     * Created empty when the class loads. Stack extends Vector, so each single push or pop is
     * synchronized.
     */
    public static Stack<String> stack_act = new Stack<String>();

    /**
     * 36 headings: the 26 Latin capitals in order, then ten kana.
     */
    public static String[] BASE_SECTION_ARRAY = {
            "A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z",
            "あ","か","さ","た","な","は","ま","や","ら","わ"
    };
    /**
     * Single-character heading kept apart from BASE_SECTION_ARRAY.
     */
    public static String OTHER_SECTION_STR = "#";
    // 各プリセットの設定値（列 1～7: EQ, 8: MS, 9: NB, 10: 画像）
    public static int[][] ge_setting = new int[][]{
            { 0, 7, 7, 7, 7, 7, 7, 7, 1, 1, R.drawable.selector_flat },
            { 0, 12, 10, 7, 4, 7, 9, 11, 2, 2, R.drawable.selector_balanced },
            { 0, 7, 7, 7, 7, 9, 10, 12, 3, 2, R.drawable.selector_wide },
            { 0, 7, 10, 12, 10, 10, 9, 9, 1, 2, R.drawable.selector_mild },
            { 0, 14, 12, 4, 2, 7, 11, 12, 2, 3, R.drawable.selector_heavy },
            { 0, 10, 7, 3, 9, 10, 11, 12, 0, 1, R.drawable.selector_clear },
            { 0, 7, 7, 7, 7, 7, 7, 7, 0, 0, R.drawable.selector_custom },
            { 0, 7, 7, 7, 7, 7, 7, 7, 1, 1, R.drawable.selector_save }
    };

    ///eq,custom対応
    public static final int GE_RES = 0;
    /**
     * ge_setting has one row per preset, indexed 0 to 7 in the order of its drawables, so
     * GE_CLEAR, GE_CUSTOM and GE_SAVE are row indices. Column 0 is 0 in every row. The EQ columns
     * hold gain indices for PlayController.setGraphicsEQ, where 7 means level 0. For example, the
     * heavy row's first band 14 becomes a level of 24 and its fourth band 2 becomes -12.
     */
    public static final int GE_CLEAR = 5;
    public static final int GE_CUSTOM = 6;
    public static final int GE_SAVE = 7;
    /**
     * GE_COL_NUM equals 7, the number of EQ columns (1 through 7) that come before GE_COL_MS.
     */
    public static final int GE_COL_NUM = 7;
    /**
     * Across the rows, the MS and NB columns hold small codes from 0 to 3. The custom row holds 0
     * in both.
     */
    public static final int GE_COL_MS = 8;
    public static final int GE_COL_NB = 9;
    /**
     * This column holds a drawable resource id rather than a setting, so one int array mixes both
     * kinds of value.
     */
    public static final int GE_COL_IMAGE=10;

    /**
     * Equal to GE_CUSTOM. PlayController.play compares the saved preset with it to decide whether
     * to replay the seven custom bands. DS_CLEAR likewise equals GE_CLEAR.
     */
    public static final int DS_CUSTOM = 6;
    public static final int DS_CLEAR = 5;
    public static final int DS_LEN = 7;
    public static final int FREE_MEMORY_ST = 2;
    /**
     * Two slots, both null until filled.
     */
    public static Bitmap[] bmp_shuffle = new Bitmap[2];
    public static boolean ignoreHpState=false;
    public static final int DOUBLE_SPEED_TIME = 15;
    public static final int MAX_FREE_TIME = R.anim.fade_out;
    /**
     * Both counters start at 0 and are plain mutable statics.
     */
    public static int free_play_time = 0;
    public static int work_free_time = 0;

}
