/*
 * Shows one evaluation's questions as swipeable pages, opening at the page named in the launching
 * intent. onCreate reads the intent extras, then setupPager builds one fragment per praxis entry,
 * chosen by its et_code, and hands them to a ViewPager. A page-change listener binds the selected
 * entry's data into its fragment. For the start page this happens on a worker thread after a 500
 * ms pause. Any other page is bound at once and then triggers stopAllPlayback through a handler
 * message, and reading pages also broadcast their sub-item count.
 */
package com.mirotec.client.ui.evaluation.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.evaluation.EvaluationDataHolder;
import com.mirotec.client.ui.evaluation.EvaluationFragmentStub;
import com.mirotec.client.ui.evaluation.adapter.FragmentTabAdapter;
import com.mirotec.client.ui.evaluation.broadcast.BroadcastManager;
import com.mirotec.client.ui.evaluation.object.PraxisInfo;
import com.mirotec.client.ui.evaluation.object.PraxisesInfo;
import com.mirotec.client.ui.evaluation.object.QuestionsInfo;

import java.util.ArrayList;
import java.util.List;

public class AnswerQueryActivity extends EvaluationFragmentStub {
	private List<PraxisesInfo> praxisList;
	ViewPager pager;
	/**
	 * Taken from the questions' getQcount and passed unchanged to every fragment when its page is
	 * bound.
	 */
	private int questionCount;
	/**
	 * Start page index from the "Position" extra. onPageSelected's parameter shadows this field,
	 * so the listener reads it as AnswerQueryActivity.this.position to tell the start page from
	 * the others.
	 */
	private int position;
	private String titleName;
	private QuestionsInfo questions;
	private ArrayList<Fragment> fragments;
	private ArrayList<String> answerTypes;
	EvaluationDataHolder manager;

	// Always uses the default configuration, ignoring system settings such as font scale
	@Override
	public Resources getResources() {
		// Each call resets the shared Resources object to a default configuration before returning
		// it, so every lookup made through this activity, including layout inflation, sees default
		// values.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onLoadData runs before setContentView because it fills questions and position, which
		// setupPager needs later in initViews.
		onLoadData();
		setContentView(R.layout.answer_query);
		// manager must be assigned before initViews, which calls manager.setTitle on it.
		manager = EvaluationDataHolder.getInstance();
		initViews();
	}

	private void initViews() {
		fragments = new ArrayList<Fragment>();
		manager.setTitle("answerQuery");
		pager = (ViewPager) findViewById(R.id.query_views);
		praxisList = new ArrayList<PraxisesInfo>();
		setupPager();
	};

	@Override
	public void onLoadData() {
		readExtras();
		setMode(4);
		setTitle(titleName);
		setRightEnabled(false);
	}

	private void readExtras() {
		// Defaults to 0, the first page, when the extra is missing.
		position = getIntent().getIntExtra("Position", 0);
		titleName = getIntent().getStringExtra("TitleName");
		// The caller must supply a "QuestionsInfo" extra; without it questions is null and the
		// getQcount call on the next line fails.
		questions = (QuestionsInfo) getIntent().getSerializableExtra("QuestionsInfo");
		questionCount = questions.getQcount();
	}

	private void setupPager() {
		answerTypes = new ArrayList<String>();
		List<PraxisesInfo> list = questions.getPraxisList();
		// With no praxis entries the pager gets no adapter and no listener, so it shows nothing.
		if (list == null || list.size() == 0) {
            return;
        }
		// Clears any earlier entries so praxisList mirrors the questions' list exactly and indexes
		// keep matching fragments and answerTypes.
		if (praxisList != null && praxisList.size() > 0){
			praxisList.clear();
		}
		praxisList.addAll(list);
		int size = praxisList.size();
		// fragments and answerTypes are filled in the same order as praxisList. onPageSelected and
		// stopAllPlayback look up all three with one index, so they must stay aligned.
		for (int i = 0; i < size; i++) {
			String et_code = praxisList.get(i).getEt_code();
			answerTypes.add(et_code);
			if ("1".equals(et_code)) {
                RadioChoiceFragment radioChoiceFragment = new RadioChoiceFragment();
                fragments.add(radioChoiceFragment);
            } else if ("2".equals(et_code)) {
                AuditionAnswerFragment auditionFragment = new AuditionAnswerFragment();
                fragments.add(auditionFragment);
            } else if ("3".equals(et_code)) {
                FillBlankFragment fillBlankFragment = new FillBlankFragment();
                fragments.add(fillBlankFragment);
            } else if ("4".equals(et_code)) {
                ReadAnswerFragment readAnswerFragment2 = new ReadAnswerFragment();
                fragments.add(readAnswerFragment2);
            } else if ("5".equals(et_code)) {
                ReadAnswerFragment readAnswerFragment = new ReadAnswerFragment();
                fragments.add(readAnswerFragment);
            } else {
                // Other codes get an empty page so the lists stay aligned by index.
                fragments.add(new Fragment());
            }
		}
		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(tabAdapter);
		// Keeps up to 20 pages on each side of the current one alive. For example, with 45
		// questions and page 0 showing, pages 0 to 20 keep their fragments' views.
		pager.setOffscreenPageLimit(20);
		ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(final int position) {
				// The page index picks the entry, its type code and its fragment from the three
				// aligned lists.
				final PraxisesInfo praxisInfo = praxisList.get(position);
				// Codes outside 1 to 5 fall to default, so the empty placeholder pages are never
				// bound.
				switch (Integer.parseInt(answerTypes.get(position))) {
				case 1:
					// Only the start page takes this delayed path, and it does not start
					// refreshRunnable, so opening the activity does not call stopAllPlayback.
					if (position == AnswerQueryActivity.this.position) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Thread.sleep(500);
									((RadioChoiceFragment) fragments.get(position)).setData(praxisInfo, questionCount, AnswerQueryActivity.this, position);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();

					} else {
						((RadioChoiceFragment) fragments.get(position)).setData(praxisInfo, questionCount, AnswerQueryActivity.this, position);

						// Other pages are bound at once. A worker thread then posts to
						// refreshHandler, so stopAllPlayback runs on the thread that built the
						// handler.
						new Thread(refreshRunnable).start();

					}
					break;
				case 2:
					if (position == AnswerQueryActivity.this.position) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Thread.sleep(500);
									((AuditionAnswerFragment) fragments.get(position)).bindPraxis(praxisInfo, questionCount, AnswerQueryActivity.this, position);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();

					} else {
						((AuditionAnswerFragment) fragments.get(position)).bindPraxis(praxisInfo, questionCount, AnswerQueryActivity.this, position);

						new Thread(refreshRunnable).start();
					}
					break;
				case 3:
					if (position == AnswerQueryActivity.this.position) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Thread.sleep(500);
									((FillBlankFragment) fragments.get(position)).setData(praxisInfo, questionCount, AnswerQueryActivity.this, position);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();

					} else {
						((FillBlankFragment) fragments.get(position)).setData(praxisInfo, questionCount, AnswerQueryActivity.this, position);

						new Thread(refreshRunnable).start();
					}
					break;
				case 4:
					if (position == AnswerQueryActivity.this.position) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Thread.sleep(500);
									((ReadAnswerFragment) fragments.get(position)).loadData(praxisInfo, questionCount, AnswerQueryActivity.this, position);
									List<PraxisInfo> praxiss = praxisInfo.getPraxis();
									if (praxiss == null || praxiss.size() == 0) {
										return;
									}
									// The count of sub-items becomes the "readorder" extra as a
									// string; for example, three PraxisInfo items send "3".
									int readorder = praxiss.size();
									Intent intent = new Intent();
									intent.putExtra("readorder", String.valueOf(readorder));
									intent.setAction("ReadFragment");
									BroadcastManager.getInstance().sendBroadcast(AnswerQueryActivity.this, intent);

								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						((ReadAnswerFragment) fragments.get(position)).loadData(praxisInfo, questionCount, AnswerQueryActivity.this, position);
						List<PraxisInfo> praxiss = praxisInfo.getPraxis();
						if (praxiss == null || praxiss.size() == 0) {
							// With no sub-items this leaves the switch before the broadcast and
							// before refreshRunnable, so stopAllPlayback is not called for this
							// selection.
							break;
						}
						int readorder = praxiss.size();
						Intent intent = new Intent();
						intent.putExtra("readorder", String.valueOf(readorder));
						intent.setAction("ReadFragment");
						BroadcastManager.getInstance().sendBroadcast(AnswerQueryActivity.this, intent);
						new Thread(refreshRunnable).start();
					}
					break;
				// Code 5 is handled exactly like code 4, since both use ReadAnswerFragment.
				case 5:

					if (position == AnswerQueryActivity.this.position) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Thread.sleep(500);
									((ReadAnswerFragment) fragments.get(position)).loadData(praxisInfo, questionCount, AnswerQueryActivity.this, position);
									List<PraxisInfo> praxiss = praxisInfo.getPraxis();
									if (praxiss == null || praxiss.size() == 0) {
										return;
									}
									int readorder = praxiss.size();
									Intent intent = new Intent();
									intent.putExtra("readorder", String.valueOf(readorder));
									intent.setAction("ReadFragment");
									BroadcastManager.getInstance().sendBroadcast(AnswerQueryActivity.this, intent);

								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						((ReadAnswerFragment) fragments.get(position)).loadData(praxisInfo, questionCount, AnswerQueryActivity.this, position);
						List<PraxisInfo> praxiss = praxisInfo.getPraxis();
						if (praxiss == null || praxiss.size() == 0) {
							break;
						}
						int readorder = praxiss.size();
						Intent intent = new Intent();
						intent.putExtra("readorder", String.valueOf(readorder));
						intent.setAction("ReadFragment");
						BroadcastManager.getInstance().sendBroadcast(AnswerQueryActivity.this, intent);
						new Thread(refreshRunnable).start();
					}
					break;
				// Reached for the empty placeholder pages; nothing is bound.
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		};
		// The listener is called directly for the start page before it is registered, so the start
		// page is bound through the delayed path above.
		listener.onPageSelected(position);
		pager.setOnPageChangeListener(listener);
		// Moves the pager to the start page after the listener is in place.
		pager.setCurrentItem(position);
	}

	// The back and menu keys are swallowed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			
			// Returning true without calling super consumes the key, so the default handling for
			// these two keys does not run.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Runs on a worker thread and only posts an empty message; the handler does the actual work.
	 */
	private Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			refreshHandler.sendMessage(refreshHandler.obtainMessage());
		}
	};
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			stopAllPlayback();
		};
	};

	private void stopAllPlayback() {
		// Walks every page, the newly selected one included, and calls the stop or reset method
		// that matches its type code; reading pages (codes 4 and 5) and placeholder pages are
		// skipped.
		for (int i = 0; i < answerTypes.size(); i++) {
			switch (Integer.parseInt(answerTypes.get(i))) {
			case 1:
				((RadioChoiceFragment) fragments.get(i)).stopPlayback();
				break;
			case 2:
				((AuditionAnswerFragment) fragments.get(i)).resetPlayer();
				break;
			case 3:
				((FillBlankFragment) fragments.get(i)).stopPlayback();
				break;
			default:
				break;
			}
		}
	}
}
