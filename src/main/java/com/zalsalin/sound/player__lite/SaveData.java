/*
 * Keeps the player's custom equalizer bands, surround and bass levels, effect state and free-play
 * counters in private SharedPreferences, copying them between App's static fields and the store.
 * init or load must run first, because it fetches the preferences object that save writes through.
 * init seeds defaults on a first launch and otherwise calls load. isPlayable, resetTime and
 * updateTime compare or stamp the stored start day as year, month and day integers, and each of
 * resetTime and updateTime ends in save.
 */
package com.zalsalin.sound.player__lite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.welsalor.tdolbymp__lite.ui.NowPlaying;

public class SaveData{
	public static String SAVE_DATA="com.zalsalin.player";
	
	private static final int INIT_ST_FLG=20121218;
	private static final String INIT_FLG="INIT_FLG";
	private static final int DOLBY_ID=20121218;
	private static final String LITE_DATA="/tmp/memo.bin";
	
	private static SharedPreferences sp;
	private static SharedPreferences.Editor spe;
	private static int init_st;
	/**
	 * First-launch flag, saved as a string under INIT_FLG: 0 when nothing is stored, 1 after init
	 * seeds defaults, 2 after initSave.
	 */
	public static int isInit;
	private static final SimpleDateFormat sdf_year =new SimpleDateFormat("yyyy");
	private static final SimpleDateFormat sdf_month =new SimpleDateFormat("MM");
	private static final SimpleDateFormat sdf_day =new SimpleDateFormat("dd");
	
	/**
	 * Writes columns 1 to 7 of the custom equalizer row, the surround and bass columns, and the
	 * effect and free-play fields, then commits them in one batch. It returns lite_save's true, or
	 * false if any step throws, for example when sp is still unset.
	 */
	public static boolean save(){
		Log.d("LK","save1#App.dolby_st "+App.dolby_st+" "+isInit);
		try{
			spe=sp.edit();
			spe.putString(INIT_FLG, ""+isInit);
			spe.putInt("HZ50",App.ge_setting[App.GE_CUSTOM][1]);
			spe.putInt("HZ150",App.ge_setting[App.GE_CUSTOM][2]);
			spe.putInt("HZ350",App.ge_setting[App.GE_CUSTOM][3]);
			spe.putInt("HZ700",App.ge_setting[App.GE_CUSTOM][4]);
			spe.putInt("HZ1800",App.ge_setting[App.GE_CUSTOM][5]);
			spe.putInt("HZ3500",App.ge_setting[App.GE_CUSTOM][6]);
			spe.putInt("HZ7000",App.ge_setting[App.GE_CUSTOM][7]);
			spe.putInt("SORROUND",App.ge_setting[App.GE_CUSTOM][App.GE_COL_MS]);
			spe.putInt("BASS",App.ge_setting[App.GE_CUSTOM][App.GE_COL_NB]);
			spe.putInt("CUR_EQ",App.dolby_st);
			spe.putInt("DOLBY_EFFECT",App.isDolbyEffect?1:0);
			
			spe.putInt("LITE_TIME",App.free_play_time);
			spe.putInt("LITE_YEAR",App.start_year);
			spe.putInt("LITE_MONTH",App.start_month);
			spe.putInt("LITE_DAY",App.start_day);
			
			spe.commit();
			Log.d("LK","save2#App.dolby_st "+App.dolby_st+" "+isInit);
			return lite_save();
		}catch(Exception e){
		}
		return false;
	}
	
	public static boolean lite_save(){
		return true;
	}
	
	//時間管理の導入
	public static boolean load(Activity activity){
		Log.d("LK","load1#App.dolby_st "+App.dolby_st);
		// Reads each key back into the same App slots that save writes. A missing key reads as 0,
		// except the effect flag, which defaults to 1 so that a fresh store reads as effect on.
		sp=activity.getSharedPreferences(SAVE_DATA,Context.MODE_PRIVATE);
		App.ge_setting[App.GE_CUSTOM][1]=sp.getInt("HZ50",0);
		App.ge_setting[App.GE_CUSTOM][2]=sp.getInt("HZ150",0);
		App.ge_setting[App.GE_CUSTOM][3]=sp.getInt("HZ350",0);
		App.ge_setting[App.GE_CUSTOM][4]=sp.getInt("HZ700",0);
		App.ge_setting[App.GE_CUSTOM][5]=sp.getInt("HZ1800",0);
		App.ge_setting[App.GE_CUSTOM][6]=sp.getInt("HZ3500",0);
		App.ge_setting[App.GE_CUSTOM][7]=sp.getInt("HZ7000",0);
		App.ge_setting[App.GE_CUSTOM][App.GE_COL_MS]=sp.getInt("SORROUND",0);
		App.ge_setting[App.GE_CUSTOM][App.GE_COL_NB]=sp.getInt("BASS",0);
		App.dolby_st=sp.getInt("CUR_EQ",0);
		App.isDolbyEffect=sp.getInt("DOLBY_EFFECT",1)!=0;

		App.free_play_time=sp.getInt("LITE_TIME",0);
		App.start_year=sp.getInt("LITE_YEAR",0);
		App.start_month=sp.getInt("LITE_MONTH",0);
		App.start_day=sp.getInt("LITE_DAY",0);
		
		Log.d("LK","load2#App.dolby_st "+App.dolby_st);
		return lite_load();
	}
	
	public static boolean lite_load(){
		return true;
	}
	
	//初回起動を2にする
	public static void initSave(Activity activity){
		// The full save also rewrites every other setting from App's current values.
		isInit=2;
		save();
	}
	
	public static boolean init(Activity activity){
		sp=activity.getSharedPreferences(SAVE_DATA,Context.MODE_PRIVATE);
		isInit=Integer.parseInt(sp.getString(INIT_FLG, "0"));
		spe=sp.edit();
		// First launch: sets dolby_st to 1 and turns the effect on, sets the flag to 1, persists
		// everything and returns false without reading the store. Later launches return load's
		// result.
		if(isInit==0){
			App.dolby_st=1;
			App.isDolbyEffect=true;
			isInit=1;
			save();
			return false;
		}
		return load(activity);
	}

	/**
	 * 購入以外から再生可能かどうか
	 * @return 再生可能ならtrue、再生不可ならfalse
	 */
	public static boolean isPlayable(){
		Date dt=new Date();
		int now_year=0;
		int now_month=0;
		int now_day=0; 
		try{
			now_year=Integer.parseInt(sdf_year.format(dt));
		}catch(Exception e){}
		try{
			now_month=Integer.parseInt(sdf_month.format(dt));
		}catch(Exception e){}
		try{
			now_day=Integer.parseInt(sdf_day.format(dt));
		}catch(Exception e){}
		
		//再生時間が上限に達していない場合
		if(App.free_play_time<2130968578)return true;
		//上限を超えている場合
		else if(App.free_play_time>2130968578){
			//開始日より日付が進んでいる場合はリセット
			if(App.start_year<now_year||(App.start_year==now_year&&App.start_month<now_month)||
					(App.start_year==now_year&&App.start_month==now_month&&App.start_day<now_day)){
				// The start date is earlier when its year is smaller, or the year matches and the
				// month is smaller, or both match and the day is smaller. For example, a start day
				// of 5 and today the 6th of the same month resets the counter and allows playback.
				resetTime();
				return true;
			}
		}
		return false;
	}
	
	//再生時間をリセット
	public static void resetTime(){
		// Restarts the free-play window: NowPlaying's timing fields and App.free_play_time are
		// zeroed, the start date becomes today, and everything is saved.
		Date dt=new Date();
		int now_year=0;
		int now_month=0;
		int now_day=0; 
		try{
			now_year=Integer.parseInt(sdf_year.format(dt));
		}catch(Exception e){}
		try{
			now_month=Integer.parseInt(sdf_month.format(dt));
		}catch(Exception e){}
		try{
			now_day=Integer.parseInt(sdf_day.format(dt));
		}catch(Exception e){}
		
		NowPlaying.start_time=System.currentTimeMillis();
		NowPlaying.now_time=0;
		App.free_play_time=0;
		
		App.start_year=now_year;
		App.start_month=now_month;
		App.start_day=now_day;
		save();
	}

	//開始日を更新
	public static void updateTime(){
		// Unlike resetTime, this only moves the start date to today and leaves the play-time
		// counters alone.
		Date dt=new Date();
		int now_year=0;
		int now_month=0;
		int now_day=0; 
		try{
			now_year=Integer.parseInt(sdf_year.format(dt));
		}catch(Exception e){}
		try{
			now_month=Integer.parseInt(sdf_month.format(dt));
		}catch(Exception e){}
		try{
			now_day=Integer.parseInt(sdf_day.format(dt));
		}catch(Exception e){}
		App.start_year=now_year;
		App.start_month=now_month;
		App.start_day=now_day;
		save();
	}
		
}
