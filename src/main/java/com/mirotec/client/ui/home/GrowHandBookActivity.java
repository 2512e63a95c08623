/*
 * Shows a child's daily grow-book records one month at a time, with arrows to step back through
 * earlier months and forward up to the current month. onRefreshView sets up the date formats,
 * today's month and the child's classes and schools before onInitData binds the views. loadRecords
 * then fills the list from the local database for the month in currentDate, and requestRecords
 * asks the server for the same month, whose replies come back through onRecordLoaded. currentDate,
 * the displayed month text, is the state every step parses, and recordCache keeps the loaded
 * records per month text.
 */
package com.mirotec.client.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.adapter.GrowHandBookAdapter;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.RecordData;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.framework.object.teacher.GrowBookInfo;
import com.mirotec.client.framework.object.teacher.SchoolInfo;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.widget.ContentInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class GrowHandBookActivity extends NetworkCallbackActivity implements View.OnClickListener {

    private ChildInfo child;
    private int classId;
    private int schoolId;
    /**
     * Filled together with schools by loadClassesOfChild. The school at index i goes with the
     * class at index i, a pairing that onRefreshView and requestRecords both rely on.
     */
    private ArrayList<ClassInfo> classes;
    private ArrayList<SchoolInfo> schools;
    private ListView listView;
    private GrowHandBookAdapter adapter;
    private ArrayList<ContentInfo> records;
    private int childId;
    /**
     * Maps a displayed month text to the records last loaded for it.
     */
    private HashMap<String, ArrayList<ContentInfo>> recordCache;
    private ImageButton nextButton;
    private ImageButton previousButton;
    private ImageView childPhoto;
    private TextView emptyView;
    private TextView currentDateText;
	/**
	 * Month shown, in yearMonthPattern form. todayDate holds the current month in the same form,
	 * and equality of the two is what stops forward navigation.
	 */
	private String currentDate;
	private String todayDate;
	private long currentTimeMillis;
	/**
	 * Start of the displayed month once loadRecords has parsed currentDate; before that, the
	 * current time.
	 */
	private long selectedTimeMillis;
	/**
	 * Today's day of the month, given to the adapter only while the current month is shown.
	 */
	private int todayDay;

	private FrameLayout markLine;
	
	private String yearMonthPattern;
	private String datePattern;
	private String monthPattern;
	private String dayPattern;
	private SimpleDateFormat yearMonthFormat;
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat monthFormat;
	private SimpleDateFormat dayFormat;
	private DisplayImageOptions imageOptions;


    public GrowHandBookActivity() {
        this.child = null;
        this.classId = 0x0;
        this.schoolId = 0x0;
        this.classes = new ArrayList<ClassInfo>();
        this.schools = new ArrayList<SchoolInfo>();
        this.listView = null;
        this.adapter = null;
        this.records = null;
        this.recordCache = new HashMap<String, ArrayList<ContentInfo>>();
        this.nextButton = null;
        this.previousButton = null;
        this.childPhoto = null;
        this.emptyView = null;
        this.currentDateText = null;
        this.currentDate = "";
        this.todayDate = "";
        this.currentTimeMillis = 0L;
        this.selectedTimeMillis = 0L;
        this.todayDay = 0x0;
        this.markLine = null;
    }

    @Override
    protected void onCreate(final Bundle bundle) {
    	onHandleIntent(getIntent());
    	onLoadData();
    	
        super.onCreate(bundle);

		// onRefreshView must come before onInitData, which reads child, imageOptions, classes and
		// currentDate set there.
		onRefreshView();
		onInitData();

    }


	@Override
	public void onHandleIntent(Intent intent) {
        // 0 when the extra is absent, which means no class was chosen. loadRecords then takes the
        // month from selectedTimeMillis, and requestRecords requests every class of the child.
        this.classId = intent.getIntExtra("class_id", 0x0);
	}


	@Override
	public void onLoadData() {
		setMode(4);

        //set Title
        setTitleRes(R.string.grow_hand_book);
	}  


	@Override
	public void onRefreshView() {
		// currentDate strings are parsed back with this pattern, so the strings built by hand in
		// showPreviousMonth and showNextMonth must match it exactly, including the zero-padded
		// month.
		this.yearMonthPattern = "yyyy" + getResources().getString(R.string.date_year) + "MM" + getResources().getString(R.string.date_month);
		this.datePattern = "yyyy-MM-dd";
		this.monthPattern = "yyyy-MM";
		this.dayPattern = "dd";
		this.yearMonthFormat = new SimpleDateFormat(this.yearMonthPattern, Locale.CHINA);
		this.dateFormat = new SimpleDateFormat(this.datePattern, Locale.CHINA);
		this.monthFormat = new SimpleDateFormat(this.monthPattern, Locale.CHINA);
		this.dayFormat = new SimpleDateFormat(this.dayPattern, Locale.CHINA);
		this.currentTimeMillis = new Date().getTime();
		// Day of the month as a number, so the text 07 becomes 7.
		this.todayDay = Integer.valueOf(this.dayFormat.format(new Date(this.currentTimeMillis)));
		this.selectedTimeMillis = this.currentTimeMillis;

		this.currentDate = this.yearMonthFormat.format(new Date(this.currentTimeMillis));
		this.todayDate = this.currentDate;

		this.childId = EdugateApplication.getActionTargetValue();
		getDatabase().loadClassesOfChild(childId, classes, this.schools);
		int index = 0;

		// If several classes match classId, the school of the last one wins. If none match, as
		// with classId 0, schoolId stays 0.
		for(ClassInfo classInfo: this.classes) {
		    if(classInfo.getClassId() == this.classId) {
		    	this.schoolId = this.schools.get(index).getSchoolId();
		    }
		    
		    ++index;
		}
		
		child = getDatabase().loadChild(this.childId);

		// The same placeholder is used while loading, for an empty logo and on failure; the
		// displayer rounds the photo with radius 200.
		this.imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headbg)
				.showImageForEmptyUri(R.drawable.headbg)
				.showImageOnFail(R.drawable.headbg)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(200))
				.build();
	}


	@Override
	public void onInitData() {
        setContentView(R.layout.activity_grow_hand_book);
        
        //Initial UIs
        childPhoto = (ImageView)findViewById(R.id.grow_hand_book_child_photo);
        this.listView = (ListView) findViewById(R.id.grow_hand_book_list);
        this.nextButton = (ImageButton) findViewById(R.id.grow_hand_book_next_date);
        this.previousButton = (ImageButton) findViewById(R.id.grow_hand_book_previous_date);
        this.currentDateText = (TextView) findViewById(R.id.grow_hand_book_current_date_text);
        this.emptyView = (TextView) findViewById(R.id.grow_hand_book_empty_view);
        // Starts hidden because the first month shown is the current one, and there is no later
        // month to move to.
        this.nextButton.setVisibility(View.INVISIBLE);
        markLine = (FrameLayout) findViewById(R.id.mark_line);
        ImageLoader.getInstance().displayImage(child.getChild_logo(), childPhoto, this.imageOptions, null);

        this.currentDateText.setText(this.currentDate);

        // With no classes the arrows get no listener and no records are loaded, so the screen
        // stays on the current month with the empty view.
        if((classes != null) && !classes.isEmpty()) {
            this.nextButton.setOnClickListener(this);
            this.previousButton.setOnClickListener(this);
        }
        
        // records is non-null only after loadRecords or requestRecords has run; otherwise
        // loadRecords creates the adapter later.
        if (this.records != null){
            this.adapter = new GrowHandBookAdapter(this, this.records);
            this.listView.setAdapter(this.adapter);
        }
        
        if((this.records != null) && (!this.records.isEmpty())) 
        {
        	markLine.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
        }
        else
        {
        	markLine.setVisibility(View.INVISIBLE);
        	this.emptyView.setVisibility(View.VISIBLE);
        }
        
        if((this.classes != null) && (!this.classes.isEmpty())) {
            //load records from local database
            loadRecords((RecordData)null);
            
            //load records from internet
            requestRecords();
        }
	}
	
	private void loadRecords(RecordData growBookData) {
		ArrayList<GrowBookInfo> todayGrowBooks;
		// Fallback month if currentDate cannot be parsed: the month of the previous
		// selectedTimeMillis.
		String subDate = monthFormat.format(new Date(selectedTimeMillis));

		try
		{
			// Parsing the month text gives the first day of that month, so selectedTimeMillis now
			// follows the month shown; requestRecords uses it when classId is 0.
			this.selectedTimeMillis = this.yearMonthFormat.parse(this.currentDate).getTime();
			if (this.classId == 0)
			{
			subDate = this.monthFormat.format(new Date(this.selectedTimeMillis));
			}
			else
				subDate = this.monthFormat.format(Long.valueOf(this.yearMonthFormat.parse(this.currentDate).getTime()));
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		
		// The query takes only the month text and childId; classId plays no part in it.
		todayGrowBooks = getDatabase().loadGrowBooksByDate(subDate, this.childId);
		
		records = new ArrayList<ContentInfo>();
		ContentInfo record;
		for (GrowBookInfo growBook: todayGrowBooks) {
			record = new ContentInfo();
			
			//parse datetime string
			try {
				// Dates are parsed as yyyy-MM-dd. On a parse failure the day, month and weekday
				// stay unset, but the record is still added with its other fields.
				Date date = dateFormat.parse(growBook.getDate());
				Calendar calendar = Calendar.getInstance();
				
				calendar.setTime(date);
				
				record.setType(calendar.get(Calendar.DAY_OF_MONTH)); //日
				record.setCount(calendar.get(Calendar.MONTH) + 1); //月
				
				int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);//获得中文星期几
				String weekstring = "";
				// Follows Calendar's numbering from 1 for Sunday to 7 for Saturday; weekstring
				// stays empty for any other value.
				switch (dayOfWeek) {
				case 1:
					weekstring = getString(R.string.week_sunday);
					break;
				case 2:
					weekstring = getString(R.string.week_monday);
					break;
				case 3:
					weekstring = getString(R.string.week_tuesday);
					break;
				case 4:
					weekstring = getString(R.string.week_wednesday);
					break;
				case 5:
					weekstring = getString(R.string.week_thursday);
					break;
				case 6:
					weekstring = getString(R.string.week_friday);
					break;
				case 7:
					weekstring = getString(R.string.week_saturday);
					break;
				}
				record.setName(weekstring);
			} catch (ParseException e) {
				e.printStackTrace();
			}

            // ContentInfo's setters carry fields with other meanings, as the trailing labels show,
            // so whatever reads these records must use the same mapping.
            record.setContent(growBook.getGrowBookMood()); //mood
            record.setStatus(growBook.getGrowBookStool()); //Defecation
            record.setTime(growBook.getGrowBookTemperature()); // temperature
            record.setPosition(growBook.getGrowBookWater()); //water
            record.setRating((float) growBook.getGrowBookNap());//nap
            record.setIcon(growBook.getGrowBookComment()); //Comment
            
            record.setTitle(growBook.getGrowBookName());
            record.setExtra(growBook.getTimeStr()); // time

            // Only the first record fills classId, after which it is nonzero. From then on
            // requestRecords asks for that one class instead of every class, and parses the month
            // from currentDate.
            if (this.classId == 0) {
                this.classId = growBook.getGrowBookClassId();
                this.schoolId = EdugateApplication.getCurrentActionTarget();
            }
            
            records.add(record);
		}
		
        // The adapter is created once and given todayDay only then. Later month changes set the
        // day through setCurrentDay in the navigation methods.
        if (adapter == null) {
            this.adapter = new GrowHandBookAdapter(this, this.records);
            this.adapter.setCurrentDay(this.todayDay);
        	this.listView.setAdapter(this.adapter);
        } else {
            this.adapter.setItems(this.records);
            this.adapter.notifyDataSetChanged();
        }
        
        // Cached under the displayed month text, so requestRecords can show that month again before
        // the network reply arrives.
        recordCache.put(currentDate, records);
        
        if((this.records != null) && (!this.records.isEmpty())) 
        {
            markLine.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
        }
        else
        {
            markLine.setVisibility(View.INVISIBLE);
            this.emptyView.setVisibility(View.VISIBLE);
        }
	}
	
	private void requestRecords() {
		// onInitData and both navigation methods call loadRecords just before this, and it has
		// cached currentDate, so this branch shows that list again. The network request below is
		// sent either way.
		if (recordCache.containsKey(currentDate)) {
		    records = recordCache.get(currentDate);
		    if(adapter != null)
		    {
		    	adapter.replaceItems(records);
		    	adapter.notifyDataSetChanged();
		    }

            if((records != null) && (!records.isEmpty())) {
                markLine.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                markLine.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
		}
	        
        // With no class chosen, one request goes out per class, each with its paired school and
        // the month of selectedTimeMillis. The callback is registered under key 1037 before each
        // one.
        if (this.classId == 0) {
            int index = 0;
            for (ClassInfo classInfo: classes) {
                //send network request to get grow book
                CommunicationFacade.putCallback(1037, this);
                CommunicationFacade.getGrowBook(userId, schools.get(index).getSchoolId(), 
                		classInfo.getClassId(), this.childId, monthFormat.format(new Date(selectedTimeMillis)));
                
                index++;
            }
        } else {
	            //send network request to get grow book
	        	CommunicationFacade.putCallback(1037, this);
	            try {
					// With a class known, a single request is sent for the month parsed from
					// currentDate. If that parse throws, no request is sent.
					CommunicationFacade.getGrowBook(userId, schoolId, classId, this.childId,
							this.monthFormat.format(Long.valueOf(this.yearMonthFormat.parse(this.currentDate).getTime())));
				} catch (ParseException e) {
					e.printStackTrace();
				}
        }
	}
	
	@Override
	public void onRecordLoaded(int returnCode, RecordData growBookData) {
		super.onRecordLoaded(returnCode, growBookData);
        // After the base class has handled the reply, the displayed month is read again from the
        // local database.
        loadRecords(growBookData);
	}

	//previous date button view clicked
	private void showPreviousMonth() {
		// Any earlier month has a later one to return to, so the next arrow shows, and 0 replaces
		// todayDay. adapter is non-null here: the arrows get listeners only when classes is
		// non-empty, and then onInitData has already run loadRecords, which creates it.
		nextButton.setVisibility(View.VISIBLE);
        adapter.setCurrentDay(0);
        int[] date = new int[2];
        try {
			Date pre = yearMonthFormat.parse(this.currentDate);
	        Calendar calendar = Calendar.getInstance();
	        calendar.setTime(pre);
	        date[0] = calendar.get(Calendar.YEAR);
	        date[1] = calendar.get(Calendar.MONTH) + 1;
		} catch (ParseException e) {
			e.printStackTrace();
		}
        shiftMonth(date, false);
        
        // Months below 10 get a leading zero to match the MM that loadRecords parses. Month 10
        // minus one gives 9, written 09; month 1 minus one gives 12 of the year before.
        if (date[1] >= 10) {
            this.currentDate = date[0] + getResources().getString(R.string.date_year)
            		+ date[1] + getResources().getString(R.string.date_month);
        } else {
        	this.currentDate = date[0] + getResources().getString(R.string.date_year)
            		+ "0" + date[1] + getResources().getString(R.string.date_month);
        }
        
        this.currentDateText.setText(this.currentDate);
        
        loadRecords((RecordData)null);
        requestRecords();
	}
	                        
	//next date button view clicked
	private void showNextMonth() {
		int[] date = new int[2];
		Date pre;
		try {
			pre = yearMonthFormat.parse(this.currentDate);
	        // Already at the current month, so nothing happens; this guard keeps navigation from
	        // passing today.
	        if (this.currentDate.equals(this.todayDate)) return;
	        Calendar calendar = Calendar.getInstance();
	        calendar.setTime(pre);
	        date[0] = calendar.get(Calendar.YEAR);
	        date[1] = calendar.get(Calendar.MONTH) + 1;
		} catch (ParseException e) {
			e.printStackTrace();
		}

        shiftMonth(date, true);
        
        if (date[1] >= 10) {
        	this.currentDate = date[0] + getResources().getString(R.string.date_year)
            		+ date[1] + getResources().getString(R.string.date_month);
        } else {
        	this.currentDate = date[0] + getResources().getString(R.string.date_year)
            		+ "0" + date[1] + getResources().getString(R.string.date_month);
        }

        // Coming back to the current month restores todayDay in the adapter and hides the next
        // arrow again.
        if (this.currentDate.equals(todayDate)) {
            this.adapter.setCurrentDay(this.todayDay);
            this.nextButton.setVisibility(View.INVISIBLE);
        } else {
            this.adapter.setCurrentDay(0);
            this.nextButton.setVisibility(View.VISIBLE);
        }
        
        this.currentDateText.setText(this.currentDate);
        
        loadRecords((RecordData)null);
        requestRecords();
	}
	
	/**
	 * Moves a {year, month} pair by one month in place, with months 1 to 12. Forward from 12 gives
	 * 1 of the next year; back from 1 gives 12 of the year before.
	 */
	private void shiftMonth(int[] date, boolean isNext) {
		if(isNext == true){
			if(date[1] < 12) {
	        	date[1]++;
	        } else {
	        	date[1] = 1;
	        	date[0]++;
	        }
		}else{
			if(date[1] == 1) {
	        	date[1] = 12;
	        	date[0]--;
	        } else {
	        	date[1]--;
	        }
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.grow_hand_book_previous_date:
			showPreviousMonth();
			break;

		case R.id.grow_hand_book_next_date:
			showNextMonth();
			break;
		}
	}

}
