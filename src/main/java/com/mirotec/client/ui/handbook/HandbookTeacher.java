/*
 * Lets a teacher set five daily states for a child by tapping icons, add words, and send the
 * record to chosen kindergarten classes, or browse one class's history. Each tap moves a code held
 * by index in ChildStatusListAdapter: mood and stool cycle 0 to 2, the rest toggle 0 and 1, and
 * the icon changes to match. sendRecord turns the codes back into the strings and counts that
 * HandbookHistory decodes. Both flows pick classes through ContactsActivity with request code 2,
 * and actionType records which flow started the pick. onActivityResult then either sends to the
 * returned classes or opens HandbookHistory with request code 4. With no kindergarten class the
 * screen finishes, and a teacher in charge of no class goes straight to the class picker.
 */
package com.mirotec.client.ui.handbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.framework.object.teacher.RecordsInfo;
import com.mirotec.client.framework.child.ChildStatusListAdapter;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.home.ContactsActivity;
import com.mirotec.client.ui.util.DbTools;
import com.mirotec.client.ui.util.Logger;

import java.util.ArrayList;
import java.util.Date;

public class HandbookTeacher extends NetworkCallbackActivity {

	/**
	 * Set by chooseClass and chooseSendClass (2 history, 4 history again, 8 send) and read in
	 * onActivityResult. Only the most recent pick is tracked.
	 */
	private int actionType = 1;
	
	private ArrayList<ClassInfo> classes = null;
	
	private TextView dateText = null;
	
	private ChildStatusListAdapter stateHolder = null;
	private TextView sendButton = null;
	private EditText wordsEdit = null;

	private ImageView moodView = null;
	private ImageView stoolView = null;
	private ImageView temperatureView = null;
	private ImageView waterView = null;
	private ImageView sleepView = null;

	private boolean hasTeachClass = false;
	/**
	 * Only ever increases, so it is correct only because countKindergartenClasses runs once, from
	 * onRefreshView.
	 */
	private int kindergartenClassCount = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only schedules the close, so onInitData still runs after onRefreshView gives
        // up.
        onLoadData();
        onRefreshView();
        onInitData();
        enableImeCheck(true);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onLoadData() {
		setMode(16);
		setTitleRes(R.string.handbook_teacher_activity_title);
	}
	
	@Override
	public void onRefreshView() {
		// Loaded once and kept, since getClassName and onActivityResult read the same list later.
		if (classes == null) {
			classes = getDatabase().loadClassesOfSchool(EdugateApplication.getCurrentActionTarget());
		}
		countKindergartenClasses(classes);
        if (kindergartenClassCount < 1) {
        	Logger.getInstance().error("HandbookTeacher initData failed, there is no class info");
        	finish();
        	return;
        }
        
        // Whether to teach
        hasTeachClass = hasChargeClass(classes);
        Logger.getInstance().info("HandbookTeacher initData mHasTeachClass=" + hasTeachClass + " childsize=" + kindergartenClassCount);
		// With no class in charge, the screen opens the history picker at once. Cancelling that
		// picker finishes the screen.
		if (!hasTeachClass) {
			chooseClass(2, false);
		}
	}
	
	/**
	 * Returns true on the first class whose charger flag is 1, and false for a null or empty list.
	 */
	private boolean hasChargeClass(ArrayList<ClassInfo> classes) {
		if (classes != null) {
			for (ClassInfo clazz : classes) {
				if (clazz.getIsCharger() == 1) {
					return true;
				}
			}
		}
		return false;
	}
	
	private void countKindergartenClasses(ArrayList<ClassInfo> classes) {
		if (classes != null) {
			for (ClassInfo clazz : classes) {
				if (clazz.getIsKinderGarten() == 1) {
					kindergartenClassCount++;
				}
			}
		}
	}

	@Override
	public void onInitData() {
		setContentView(R.layout.activity_handbook_teacher);
        
        dateText = (TextView)findViewById(R.id.handbook_teacher_date);
        dateText.setText(DbTools.currentDateString(this));
        
        moodView = (ImageView) findViewById(R.id.child_mood);
        stoolView = (ImageView) findViewById(R.id.child_stool);
        temperatureView = (ImageView) findViewById(R.id.child_temperature);
        waterView = (ImageView) findViewById(R.id.child_water);
        sleepView = (ImageView) findViewById(R.id.child_sleep);
		
        moodView.setImageResource(R.drawable.icon_child_mood_happy);
        stoolView.setImageResource(R.drawable.icon_child_stool_none);
        temperatureView.setImageResource(R.drawable.icon_child_temperature_normal);
        waterView.setImageResource(R.drawable.icon_child_drink_normal);
        sleepView.setImageResource(R.drawable.icon_child_sleep_normal);
        
		moodView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// stateHolder is only assigned further down in onInitData, but clicks can only
				// arrive after onInitData returns, so it is set by then.
				int newState = stateHolder.getStatus(0) + 1;
				// Wraps around: 0 to 1, 1 to 2, 2 to 3, and 3 becomes 0, which shows the happy
				// icon.
				if (newState > 2) {
					newState = 0;
				}
				
				// Codes: 0 happy, 1 crying (sent as unhappy), 2 normal.
				switch (newState) {
				case 1:
					moodView.setImageResource(R.drawable.icon_child_mood_cry);
					break;
					
				case 2:
					moodView.setImageResource(R.drawable.icon_child_mood_normal);
					break;
					
				case 0:
				default:
					moodView.setImageResource(R.drawable.icon_child_mood_happy);
					break;
				}
				stateHolder.setStatus(0, newState);
			}
		});
		
		stoolView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The stool code equals the count sent: 0 none, 1 once, 2 twice.
				int newState = stateHolder.getStatus(1) + 1;
				if (newState > 2) {
					newState = 0;
				}
				
				switch (newState) {
				case 1:
					stoolView.setImageResource(R.drawable.icon_child_stool_once);
					break;
					
				case 2:
					stoolView.setImageResource(R.drawable.icon_child_stool_twice);
					break;
					
				case 0:
				default:
					stoolView.setImageResource(R.drawable.icon_child_stool_none);
					break;
				}
				stateHolder.setStatus(1, newState);
			}
		});

		temperatureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Two-state toggle: 0 normal, 1 fever (sent as temperature_high).
				int newState = stateHolder.getStatus(2) + 1;
				if (newState > 1) {
					newState = 0;
				}
				
				switch (newState) {
				case 1:
					temperatureView.setImageResource(R.drawable.icon_child_temperature_fever);
					break;
					
				case 0:
				default:
					temperatureView.setImageResource(R.drawable.icon_child_temperature_normal);
					break;
				}
				stateHolder.setStatus(2, newState);
			}
		});
		
		waterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Two-state toggle: 0 normal, 1 abnormal, sent as water 0 or 1.
				int newState = stateHolder.getStatus(3) + 1;
				if (newState > 1) {
					newState = 0;
				}
				
				switch (newState) {
				case 1:
					waterView.setImageResource(R.drawable.icon_child_drink_abnormal);
					break;
					
				case 0:
				default:
					waterView.setImageResource(R.drawable.icon_child_drink_normal);
					break;
				}
				stateHolder.setStatus(3, newState);
			}
		});
		
		sleepView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Two-state toggle: 0 normal, 1 abnormal, sent as sleep 0 or 1.
				int newState = stateHolder.getStatus(4) + 1;
				if (newState > 1) {
					newState = 0;
				}
				
				switch (newState) {
				case 1:
					sleepView.setImageResource(R.drawable.icon_child_sleep_abnormal);
					break;
					
				case 0:
				default:
					sleepView.setImageResource(R.drawable.icon_child_sleep_normal);
					break;
				}
				stateHolder.setStatus(4, newState);
			}
		});
		
        stateHolder = new ChildStatusListAdapter(this);
        sendButton = (TextView)findViewById(R.id.handbook_teacher_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The send target is picked first. Its result comes back under request code 2 with
				// actionType 8, and sendRecord runs from there.
				chooseSendClass(8, true);
			}
		});
        
        setRightIconResource(R.drawable.icon_gjsz1);
        setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the class picker for history (actionType 2).
				chooseClass(2, false);
			}
		});
        
        wordsEdit = (EditText)findViewById(R.id.handbook_teacher_edit);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Request code 2 is a class-picker result; 4 is the return from HandbookHistory.
		switch (requestCode) {
		// Class chosen
		case 2:
			if (resultCode == RESULT_OK) {
				switch (actionType) {
				case 2:
					Logger.getInstance().info("HandbookTeacher onActivityResult to start history");
					// Falls back to -1 when the picker returns no "class_id", and in that case no
					// history opens.
					int selectClass = intent.getIntExtra("class_id", -1);
					if (selectClass != -1) {
						openHistory(selectClass, true);
					} else {
						Logger.getInstance().error("HandbookTeacher onActivityResult no class choose !!!");
					}
					break;
					
				case 8:
					Logger.getInstance().info("HandbookTeacher onActivityResult to start send");
			        // The picker's "classes" string goes unchanged to sendRecord. This local
			        // variable hides the classes field inside this case.
			        String classes = intent.getStringExtra("classes");
			        sendRecord(classes);
					break;

		        default:
		        	Logger.getInstance().error("HandbookTeacher onActivityResult to start unknown !!!");
					break;
				}
			} else {
				// On cancel, the screen finishes only for the history flow when the teacher is in
				// charge of no class.
				switch (actionType) {
				case 2:
					if (!hasTeachClass) {
						finish();
					}
					break;

				default:
					break;
				}
			}
			
			break;
			
		// Returned from the history screen
		case 4:
			switch (actionType) {
			// History finished
			case 2:
				Logger.getInstance().info("HandbookTeacher onActivityResult history backto mHasTeachClass=" + hasTeachClass
						+ " mChildClassSize=" + kindergartenClassCount + " size=" + classes.size());
				// With more than one kindergarten class the picker reopens so another class can be
				// viewed. Otherwise a teacher without a class in charge leaves too.
				if (kindergartenClassCount > 1) {
					chooseClass(2, false);
				} else {
					if (!hasTeachClass) {
						finish();
					}
				}
				break;
				
			case 4:
				Logger.getInstance().info("HandbookTeacher onActivityResult send backto");
				// actionType 4 is set only by the chooseClass(4, true) call below, so this branch
				// loops back to the picker.
				if (kindergartenClassCount > 1) {
					chooseClass(4, true);
				}
				break;
				
			default:
				Logger.getInstance().error("HandbookTeacher onActivityResult unknown backto!!!");
				break;
			}
			
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onSendRecordResponse(int main) {}

	private void sendRecord(String classIds) {
        RecordsInfo record = new RecordsInfo();
        // Student id 0 is sent; the classIds string names the target classes.
        record.setStudent_id(0);
        
        // Mood code 0 maps to happy, 1 to unhappy, 2 to normal, and any other value to happy.
        // HandbookHistory decodes these strings back to the same codes.
        int status = stateHolder.getStatus(0);
        int moodId = R.string.mood_happy;
        switch (status) {
		case 1:
			moodId = R.string.mood_unhappy;
			break;
			
		case 2:
			moodId = R.string.mood_normal;
			break;
			
		case 0:
		default:
			moodId = R.string.mood_happy;
			break;
		}
        record.setMood(getString(moodId));
        
        // The stool code is sent as the count itself. A code outside 1 or 2 sends 0.
        int stoolNumber = 0;
        status = stateHolder.getStatus(1);
        switch (status) {
		case 1:
			stoolNumber = 1;
			break;
			
		case 2:
			stoolNumber = 2;
			break;
			
		case 0:
		default:
			stoolNumber = 0;
			break;
		}
        record.setStool_num(stoolNumber);

        // Fever is sent as temperature_high, which HandbookHistory decodes to code 1.
        int temperatureId = R.string.temperature_normal;
        status = stateHolder.getStatus(2);
        switch (status) {
		case 1:
			temperatureId = R.string.temperature_high;
			break;
			
		case 0:
		default:
			temperatureId = R.string.temperature_normal;
			break;
		}
        record.setTemperature(getString(temperatureId));
        
        int hasWater = 0;
        status = stateHolder.getStatus(3);
        switch (status) {
		case 1:
			hasWater = 1;
			break;
			
		case 0:
		default:
			hasWater = 0;
			break;
		}
        record.setWater(hasWater);
        
        int stillSleeping = 0;
        status = stateHolder.getStatus(4);
        switch (status) {
		case 1:
			stillSleeping = 1;
			break;
			
		case 0:
		default:
			stillSleeping = 0;
			break;
		}
        record.setSleep(stillSleeping);
        record.setWords(wordsEdit.getText().toString());
        
		// The callback is registered under 1015 before sending. The date is today in the same send
		// format HandbookHistory uses in its query.
		CommunicationFacade.putCallback(1015, this);
		CommunicationFacade.sendRecords(userId, EdugateApplication.getCurrentActionTarget(),
				classIds, record, DbTools.formatDate(this, new Date(), R.string.handbook_date_format_for_send));
	}
	
	private String getClassName(int selectClass) {
		// If no class has the given id, target stays 0 and the first class's name is returned.
		int target = 0;
		for (int i = 0; i < classes.size(); i++) {
			if (selectClass == classes.get(i).getClassId()) {
				target = i;
				break;
			}
		}
		return classes.get(target).getClassName();
	}

	private void openHistory(int selectClass, boolean backto) {
		Intent intent = new Intent();
		intent.setClass(this, HandbookHistory.class);
		intent.putExtra("class_id", selectClass);
		intent.putExtra("class_name", getClassName(selectClass));
		// Request code 4 brings the return into onActivityResult. The only caller here passes
		// true.
		if (backto) {
			startActivityForResult(intent, 4);
		} else {
			startActivity(intent);
		}
	}
	
	private void chooseClass(int WHO_CALLED, boolean backto) {
		// Stored before launching so onActivityResult knows which flow the picker result belongs
		// to.
		actionType = WHO_CALLED;
		Intent intent = new Intent();
		intent.setClass(this, ContactsActivity.class);
		intent.putExtra("contacts_type", 1);
		intent.putExtra("charge_class", backto);
		// 32 here and 64 in chooseSendClass are the only differences in what the picker is told
		// about the two flows, apart from the "who_called" extra.
		intent.putExtra("action_type", 32);
		// only for kindergarten
		intent.putExtra("kindergarten_class", true);
		startActivityForResult(intent, 2);
	}
	
	private void chooseSendClass(int WHO_CALLED, boolean backto) {
		actionType = WHO_CALLED;
		Intent intent = new Intent();
		intent.setClass(this, ContactsActivity.class);
		intent.putExtra("contacts_type", 1);
		intent.putExtra("charge_class", backto);
		intent.putExtra("action_type", 64);
		// the start who called the choose activity
        intent.putExtra("who_called", 0);
		// only kindergarten
		intent.putExtra("kindergarten_class", true);
		startActivityForResult(intent, 2);
	}
}
