/*
 * Dialog-like search screen that returns matches to its caller through setResult. The caller
 * passes "tablename" (medialist_table or radio_table) and, for media, "queryname" as the userid
 * filter. Every change to the text runs a substring LIKE query on maiditoys.db, refills items and
 * installs a new adapter. Tapping a row returns just that item, submitting returns the whole
 * current list, and touching the layout returns the list when it is non-empty. All three paths
 * hide the keyboard, finish, and use the extra key "userid".
 */
package com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.adapter.SearchAdapter;
import com.bean.MediaItem;
import com.db.DatabaseHelper;
import com.example.toys.R;
import com.util.Consts;
import com.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity implements SearchView.OnQueryTextListener{
    
	private final String TAG = "SearchActivity";
	private SearchView searchView;
	LinearLayout layout;
	ListView listView;
	List<String> list = new ArrayList<String>();
	ArrayList<MediaItem> items = new ArrayList<MediaItem>();
	DatabaseHelper databaseHelper ;
	private String tablename;
	private String quaryname;
    /** Called when the activity is first created. */
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the window closes the screen without this class setting any result.
        this.setFinishOnTouchOutside(true);
        // 去掉标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.search);
        init();
        initListener();
    }
    
    public void init(){
    	databaseHelper = new DatabaseHelper(this, "maiditoys.db", null, Consts.DB_VERSION);
    	layout = (LinearLayout)findViewById(R.id.search_layout);
    	listView = (ListView)findViewById(R.id.search_listview);
    	listView.setTextFilterEnabled(true);
        searchView = (SearchView) findViewById(R.id.sv_search);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint("查找");
        
        // Finds the SearchView's internal text field by its framework id name so the typed text
        // can be drawn in black.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextColor(Color.BLACK);
        Intent intent = getIntent();
        tablename = intent.getStringExtra("tablename");
        quaryname = intent.getStringExtra("queryname");
    }
    
    public void initListener(){
    	layout.setOnTouchListener(onTouchListener);
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
	/**
	 * 查询节目列表状态或者歌曲列表
	 */
	@Override
	public boolean onQueryTextChange(String arg0) {
		LogUtils.e("search", "text==="+arg0);
		// An empty query is skipped, so clearing the box keeps the previous results and adapter.
		if(!arg0.equals("")){
			Cursor cursor = null;
			if(tablename.equals("medialist_table")){
				// Wrapping the text in % matches it anywhere in the name; for example, "star"
				// matches "Little Star". userid must equal queryname.
				cursor = databaseHelper.select("medialist_table", null, "mediaName like ? and userid = ?", new String[]{"%"+arg0+"%",quaryname}, null, null, null, null);
			}else if(tablename.equals("radio_table")){
				cursor = databaseHelper.select("radio_table", null, "username like ?", new String[]{"%"+arg0+"%"}, null, null, null, null);
			}
			items.clear();
			while(cursor.moveToNext()){
				if(tablename.equals("medialist_table")){
					MediaItem item = new MediaItem();
					item.setMediaId(cursor.getString(cursor.getColumnIndex("mediaId")));
					item.setMediaName(cursor.getString(cursor.getColumnIndex("mediaName")));
					items.add(item);
				}else if(tablename.equals("radio_table")){
					MediaItem item = new MediaItem();
					item.setMediaId(cursor.getString(cursor.getColumnIndex("userid")));
					item.setMediaName(cursor.getString(cursor.getColumnIndex("username")));
					items.add(item);
				}
				LogUtils.e("search", cursor.getString(0));
			}
			cursor.close();
			databaseHelper.close();
			SearchAdapter adapter = new SearchAdapter(SearchActivity.this,items);
			listView.setAdapter(adapter);
			// The listener is set again on every search and reads the items field, so position
			// indexes the list currently shown.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					
					Intent intent = new Intent();
					ArrayList<MediaItem> item= new ArrayList<MediaItem>();
					item.add(items.get(position));
					// Returns a one-element list holding only the tapped item, under the same
					// "userid" key the other paths use.
					intent.putExtra("userid", item);
					setResult(RESULT_OK, intent);
					try {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
						// Any exception while hiding the keyboard, such as one from a missing
						// focused view, is ignored so finish still runs.
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken() ,InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {}
					finish();
				}
			});
			listView.invalidate();
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String arg0) {
		
		Intent intent = new Intent();
		// Returns whatever items holds, which is empty if no non-empty text was ever typed.
		intent.putParcelableArrayListExtra("userid", items);
		setResult(RESULT_OK, intent);
		try {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken() ,InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {}
		finish();
		return false;
	}
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// With no results, no result is set, so the caller receives the default canceled
			// result.
			if(items!=null&&items.size()!=0){
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("userid", items);
				setResult(RESULT_OK, intent);
			}
			try {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken() ,InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {}
			finish();
			// Returning false leaves the touch unconsumed.
			return false;
		}
	};
}
