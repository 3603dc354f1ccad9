/*
 * Base ArrayAdapter for alphabetised media lists that mixes header rows into the items and answers
 * SectionIndexer fast-scroll queries. Subclasses build header rows through getSectionItem, and
 * every element is cast to PMediaBase and told apart by isSection. Both section-building methods
 * end by recording each header's title and position in indexer and sections, which the
 * SectionIndexer methods then read.
 */
package com.zalsalin.sound.player__lite;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.zalsalin.sound.player__lite.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

abstract public class SectionArrayAdapter<T> extends ArrayAdapter<T> implements SectionIndexer
{
	private HashMap<String, Integer> indexer;
	private String[] sections;
	public LayoutInflater _inflater;
	public int resourceId;
	public Activity activity;
	
	public SectionArrayAdapter(Activity act,int id)
	{
		super(act,id);
		indexer = new HashMap<String, Integer>();
		resourceId = id;
		activity = act;
	}

	public void insertAdapterSections(){
		
		String pre_initial="";
		String str_z="z";
		long[] sort_key_z = new long[str_z.length()];
		Utility.string2sortKey(str_z,sort_key_z);
		
		// Inserts a header before the first item of each new initial, compared without case. After
		// an insert at i, the next index lands on the shifted item, whose initial matches
		// pre_initial, so it is skipped.
		for(int i=0;i<getCount();i++)
		{
			PMediaBase item = (PMediaBase)getItem(i);
			Arrays.asList(App.BASE_SECTION_ARRAY);
			
			String initial=item.getSectionString().substring(0,1);	
			if(initial.equalsIgnoreCase(pre_initial))continue;

			boolean end_section=false;
			String section_title=initial;
			long[] sort_key_initial = new long[section_title.length()];
			Utility.string2sortKey(initial,sort_key_initial);
			
			//初文字がzより後ろの場合はすべてその他のセクションに
			if(Utility.compareDolbySort(sort_key_z,sort_key_initial)==-1){
				// An initial that sorts after "z" opens a single other section and stops the scan,
				// so every later item falls under it.
				section_title=App.OTHER_SECTION_STR;
				end_section=true;
			}

			T section_item=getSectionItem(section_title);
			insert(section_item, i);

			pre_initial=initial;
			if(end_section)break;
		}
		
		//インデクサとセクションのリストを作成
		ArrayList<String> sectionList = new ArrayList<String>();
		// Maps each header title to its position and collects the titles in list order. If no
		// header is found, sections keeps its earlier value.
		for(int i=0;i<getCount();i++)
		{
			PMediaBase item = (PMediaBase)getItem(i);
			if(!item.isSection)continue;
			indexer.put(item.getSectionString(), i); 
			String sectionname=item.getSectionString();
			sectionList.add(sectionname);
		}
		if(sectionList.size()>0){
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);
		}
	
	}
	
    public void setAdapterSections(){
		//セクションの挿入
		String pre_initial="";
		String str_z="z";
		long[] sort_key_z = new long[str_z.length()];
		Utility.string2sortKey(str_z,sort_key_z);

		// This pass adds only the other header, placed before the first item whose initial sorts
		// after "z".
		for(int i=0;i<getCount();i++)
		{
			PMediaBase item = (PMediaBase)getItem(i);
			String initial=item.getSectionString().substring(0,1);	
			//前と同じ頭文字ならスキップ
			if(initial.equalsIgnoreCase(pre_initial))continue;

			long[] sort_key_initial = new long[initial.length()];
			Utility.string2sortKey(initial,sort_key_initial);
			
			//zより後ろの頭文字の場合
			int sort_result=Utility.compareDolbySort(sort_key_z,sort_key_initial);
			if(sort_result==-1)
			{
				//最初のzより後ろの頭文字でその他のセクションを挿入
				String section_title=App.OTHER_SECTION_STR;
				T section_item=getSectionItem(section_title);
				insert(section_item, i);
				break;
			}
			
			pre_initial=initial;
		}
		
		boolean pre_section=false;
		boolean data_start=false;
		
		//データを消す作業では逆にスクロール
		int size=getCount();
		// Walking from the end means remove shifts only positions already visited. A header is
		// dropped when the row after it is also a header or no data row follows it; for example,
		// [A header, B header, b1] keeps B and drops A.
		for(int i=size-1;i>=0;i--)
		{
			PMediaBase item = (PMediaBase)getItem(i);
			if(item.isSection){
				//項目が隣り合う場合か、後ろにデータがない場合
				if(pre_section||!data_start){
					remove((T)item);
				}
				pre_section=true;
			}else{
				data_start=true;
				pre_section=false;
				continue;
			}
		}
		
		//インデクサとセクションのリストを作成
		ArrayList<String> sectionList = new ArrayList<String>();
		for(int i=0;i<getCount();i++)
		{
			PMediaBase item = (PMediaBase)getItem(i);
			if(!item.isSection)continue;
			indexer.put(item.getSectionString(), i); 
			String sectionname=item.getSectionString();
			sectionList.add(sectionname);
		}
		if(sectionList.size()>0){
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);
		}
    }


	
	/**
	 * セクションの場合は選択不可
	 */
	@Override
	public boolean isEnabled(int position) {
		PMediaBase item = (PMediaBase)getItem(position);
		return !item.isSection;
	}
			
    abstract public T getSectionItem(String title);

	@Override
	public int getPositionForSection(int section) {
		// Returns 0 when there are no sections or the index is past the end.
		if(sections==null||(sections.length-1)<section)return 0;
		return indexer.get(sections[section]);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (sections != null) {
		    // Finds the nearest header at or above the position and returns its index in sections,
		    // or 0 if none matches.
		    String current_section = getSectionFromPosition(position);
		    for (int i = 0; i < sections.length; i++) {
		    	if(sections[i]==null)continue;
		    	if (sections[i].equals(current_section)) {
		    		return i;
		    	}
		    }
		}
		return 0;
	}

	@Override
	public Object[] getSections() {
		  return sections;
	}
		
    String getSectionFromPosition(int pos) {
    	// Returns "" when no header precedes pos, and that value matches no section title.
    	for(int i=pos;i>=0;i--)
    	{
	    	PMediaBase item = (PMediaBase)getItem(i);
	    	if(item.isSection)return item.getSectionString();
    	}
		return "";
	}
}
