/*
 * Shows each student's submitted answer pictures for one exercise, lets the user place correct,
 * wrong and partly correct marks on them and write a comment, and sends the marks of all marked
 * submissions in one request. The submissions and any earlier marks arrive as JSON in the intent
 * and stay in memory: exercisesDatas holds the submissions and markDataMap the marks per student
 * id. switchChild and switchPicture move the view between students and pictures. saveMarks must
 * run before either one moves, because it copies the canvas points of the shown picture into
 * markDataMap, and loadMarks draws them back. The send button collects the marked pending
 * submissions and asks for confirmation; after a successful response those submissions get status
 * 1, which locks them against further marking.
 */
package com.mirotec.client.ui.homework;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.api.CommunicationFacade;
import com.mirotec.client.framework.object.ExercisesInfo;
import com.mirotec.client.framework.object.ExercisesStatus;
import com.mirotec.client.framework.object.Mark;
import com.mirotec.client.framework.object.MarkData;
import com.mirotec.client.framework.object.MarkPoints;
import com.mirotec.client.framework.object.Markings;
import com.mirotec.client.framework.object.Picture;
import com.mirotec.client.framework.object.PictureData;
import com.mirotec.client.framework.object.PointSimple;
import com.mirotec.client.framework.object.SimpleStudentData;
import com.mirotec.client.framework.object.StudentAnswerData;
import com.mirotec.client.framework.object.StudentExercisesData;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.framework.object.teacher.StudentInfo;
import com.mirotec.client.ui.NetworkCallbackActivity;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.util.TextLimitWatcher;
import com.mirotec.client.ui.widget.EdugateDialog;
import com.mirotec.client.ui.widget.ImageLayout;
import com.mirotec.client.ui.widget.NetworkImageView;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Before each request the activity registers itself with CommunicationFacade under a request key,
 * and the response handlers are the overrides further down.
 */
public class HomeworkMark extends NetworkCallbackActivity{
	
	/**
	 * View references found in onInitData. switchChild and the click handlers use them, so they
	 * are null until onInitData has run.
	 */
	private ImageView prevChild = null;
	private ImageView nextChild = null;
	private NetworkImageView studentAvatar = null;
	private TextView nameText = null;
	private TextView classNameText = null;
	private TextView correctRateText = null;
	private TextView timeText = null;
	private LinearLayout commentLayout = null;
	private TextView commentText = null;
	
	/**
	 * Canvas that shows the current picture and holds the marks drawn on it. saveMarks reads its
	 * points and loadMarks writes them.
	 */
	private ImageLayout contentLayout = null;
	/**
	 * Position of the shown picture within the current answer's pics list. It is reset to 0 on
	 * every student change and clamped by switchPicture.
	 */
	private int pictureIndex = 0;
	private LinearLayout pictureControls = null;
	private ImageView prevPicture = null;
	private TextView pictureIndexText = null;
	private ImageView nextPicture = null;
	private ImageView markCorrectBtn = null;
	private ImageView markWrongBtn = null;
	private ImageView markHalfBtn = null;
	private ImageView praiseExcellentBtn = null;
	private ImageView praiseGoodBtn = null;
	private ImageView praiseAverageBtn = null;
	private EditText commentEdit = null;
	
	/**
	 * Taken from the intent and used for the database lookup and for every request.
	 */
	private int exercisesId;
	private List<StudentExercisesData> exercisesDatas;
	/**
	 * Position in exercisesDatas of the shown submission. The arrow handlers move it without
	 * bounds and switchChild clamps it.
	 */
	private int currentIndex = 0;
	/**
	 * Marks and comment per student id. Entries are seeded from each submission's mark_detail JSON
	 * and updated by saveMarks; a student with no entry has no marks yet.
	 */
	private Map<Integer, MarkData> markDataMap = new HashMap<Integer, MarkData> ();
	/**
	 * Student ids whose exercises have already been requested, so switchChild asks only once per
	 * student while this activity lives.
	 */
	private List<Integer> savedStudentIds = new ArrayList<Integer>();
	private int correctRate = 0;
	/**
	 * Loaded from the local database. Its getEnums count is the denominator of the correct rate,
	 * and when it is null the rate shows as --.
	 */
	private ExercisesInfo exercisesInfo = null;
	
	/**
	 * Positions in exercisesDatas found marked when the send button was last pressed. A successful
	 * send gives these positions status 1, and while the list covers every position the send
	 * button stays disabled.
	 */
	private List<Integer> finishedIndexes = new ArrayList<Integer>();
	
	/**
	 * Mark type currently selected and handed to the canvas; 0 means none is selected.
	 */
	private int markType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: intent data is read first, onInitData finds the views, and
		// switchChild, which uses those views, runs last.
		super.onCreate(savedInstanceState);
		// Cleared so that each creation requests every student's exercises again.
		savedStudentIds.clear();
		onHandleIntent(getIntent());
		onLoadData();
		onInitData();
		switchChild();
	}

	@Override
	public void onHandleIntent(Intent intent) {
		if (intent != null) {
			// Becomes -1 when the extra is absent, and that value is then used as is for the
			// lookup and the requests.
			exercisesId = intent.getIntExtra("exercises_id", -1);
			// Start position in the list; switchChild clamps it if it is out of range.
			currentIndex = intent.getIntExtra("exercises_mark_pos", 0);
			exercisesInfo = getDatabase().loadSentExercise(EdugateApplication.getActionTarget(), exercisesId);
			String str = intent.getStringExtra("exercises_list");
			if (str != null) {
				exercisesDatas = JSON.parseArray(str, StudentExercisesData.class);
				// Cleared first so marks from an earlier intent do not survive. Only entries whose
				// answer carries a non-empty mark_detail get a map entry keyed by student id, and
				// a later duplicate id replaces an earlier one.
				markDataMap.clear();
				if (exercisesDatas != null) {
					for (int i = 0; i < exercisesDatas.size(); i++) {
						StudentExercisesData studentExercisesData = exercisesDatas.get(i);
						Log.d("mhq", "getDataFromIntent i="+i+" StudentExercisesData="+studentExercisesData);
						if (studentExercisesData != null
								&& studentExercisesData.getStudent() != null
								&& studentExercisesData.getS_answer() != null
								&& studentExercisesData.getS_answer().getMark_detail() != null
								&& !studentExercisesData.getS_answer().getMark_detail().isEmpty()) {
							Log.d("mhq", "getDataFromIntent i="+i+" mark_detail="+studentExercisesData.getS_answer().getMark_detail());
							MarkData markData = JSON.parseObject(studentExercisesData.getS_answer().getMark_detail(), MarkData.class);
							markDataMap.put(studentExercisesData.getStudent().getId(), markData);
						} else {
							Log.d("mhq", "getDataFromIntent i="+i+" mark_detail no detail");
						}
					}
				}
			}
		}
	}

	@Override
	public void onLoadData() {
		setMode(8);
		setTitleRes(R.string.mark_exercises);
		// The send button starts grey and disabled; switchChild enables it once a submission is
		// shown.
		setRightTextWithColor(getString(R.string.send_marks), R.color.app_divider_color_gray);
		setRightEnabled(false);
		setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Captures the canvas marks of the shown picture first; without this the latest
				// drawing would be missing from markDataMap.
				saveMarks();
				// duArrayCount counts the pending submissions that carry marks, and pendingCount
				// counts all pending submissions.
				int duArrayCount = 0;
				int pendingCount = 0;
				final List<Markings> markingsList = new ArrayList<Markings>();
				if (markDataMap.size() > 0 && exercisesDatas != null) {
					int dataIndex = 0;
					for (StudentExercisesData studentExercisesData : exercisesDatas) {
						// only submissions still waiting to be marked
						if (studentExercisesData != null && studentExercisesData.getStatus() == ExercisesStatus.WAIT_MARK) {
							pendingCount++;
							// A submission counts as marked if it has a non-empty comment or at
							// least one non-null Mark on any picture. For example, a comment-only
							// submission is marked, while one whose pictures hold only empty mark
							// lists is not.
							boolean isUnmarked = true;
							if (studentExercisesData.getStudent() != null) {
								MarkData markData = markDataMap.get(studentExercisesData.getStudent().getId());
								if (markData != null) {
									if (markData.getComment() != null && !markData.getComment().isEmpty()) {
										isUnmarked = false;
									}
									List<MarkPoints> markPoints = markData.getMarks();
									if (markPoints != null) {
										for (MarkPoints markPoint : markPoints) {
											if (!isUnmarked) {
												break;
											}
											if (markPoint != null) {
												List<Mark> marks = markPoint.getMarks();
												if (marks != null) {
													for (Mark mark : marks) {
														if (mark != null) {
															isUnmarked = false;
															break;
														}
													}
												}
											}
										}
									}
								}
								// A marked entry is remembered by its list position and wrapped
								// into a Markings for the request body.
								if (!isUnmarked) {
									if (!finishedIndexes.contains(dataIndex)) {
										finishedIndexes.add(dataIndex);
									}
									duArrayCount++;
									Markings markings = new Markings();
									markings.setChild_id(studentExercisesData.getStudent().getId());
									markings.setMark_detail(markData);
									List<MarkPoints> markPoints = markData.getMarks();
									// Makes the mark detail list every picture of the answer. A
									// picture without a stored MarkPoints gets a new one with an
									// empty mark list, appended after the existing entries. Each
									// entry's Picture is rebuilt from the current PictureData.
									int size = studentExercisesData.getS_answer().getPics().size();
									for (int indx = 0; indx < size; indx++) {
										PictureData pData = studentExercisesData.getS_answer().getPics().get(indx);
										MarkPoints points = null;
										int pointIndex = -1;
										for (int markIndex = 0; markIndex < markPoints.size(); markIndex++) {
											MarkPoints point = markPoints.get(markIndex);
											if (point != null && point.getPicture() != null && point.getPicture().getId() == pData.getId()) {
												points = point;
												pointIndex = markIndex;
												break;
											}
										}
										if (points == null) {
											points = new MarkPoints();
										}
										List<Mark> marks = points.getMarks();
										if (marks == null) {
											marks = new ArrayList<Mark>();
										}
										points.setMarks(marks);
										Picture picture = new Picture();
										picture.setId(pData.getId());
										picture.setWidth(pData.getWidth());
										picture.setHeight(pData.getHeight());
										picture.setBig(pData.getBig());
										points.setPicture(picture);
										if (pointIndex == -1) {
											markPoints.add(points);
										} else {
											markPoints.set(pointIndex, points);
										}
									}
									markData.setMarks(markPoints);
									markingsList.add(markings);
								} else if (finishedIndexes.contains(dataIndex)) {
									finishedIndexes.remove(Integer.valueOf(dataIndex));
								}
							}
						}
						// Counts every entry, pending or not, so dataIndex matches positions in
						// exercisesDatas.
						dataIndex++;
					}
				}
				// The dialog is shown only when at least one pending submission is marked.
				// Otherwise a toast appears and nothing is sent.
				if (duArrayCount != 0 && pendingCount != 0) {
					EdugateDialog dialog = new EdugateDialog(HomeworkMark.this, 10);
					dialog.setTitleRes(R.string.exercises_prompt);
					dialog.setContent("您本次已批阅了"+duArrayCount+"份作业 (共"+pendingCount+"份)是否将这些已阅作业下发家长？");
					dialog.setLeftButtonTextRes(R.string.send_marks);
					dialog.setRightButtonTextRes(R.string.button_cancel);
					dialog.setButtonListener(new EdugateDialog.OnDialogButtonListener() {

						@Override
						public void onLeftClick() {
							// Registered as the callback for key 1112 before the request is
							// issued. The whole markingsList goes as one JSON string.
							CommunicationFacade.putCallback(1112, HomeworkMark.this);
							CommunicationFacade.sendMarkings(userId, exercisesId, EdugateApplication.getActionTarget(), JSON.toJSONString(markingsList));
							// The progress indicator stays until
							// onSendExercisesMarkingBulkResponse dismisses it.
							showProgress(getResources().getString(R.string.mark_sending), false);
						}

						@Override
						public void onMiddleClick() {
						}

						// Cancel sends nothing, and the collected marks stay in markDataMap and
						// finishedIndexes.
						@Override
						public void onRightClick() {
						}
						
					});
					dialog.showIn(HomeworkMark.this);
					Log.d("mhq", "setActionBarRightBtnClickListener mark=");
				} else {
					showToast("请在待批阅作业上添加图标或评语");
				}
			}
		});
	}

	@Override
	public void onSendExercisesMarkingBulkResponse(int statusCode) {
		// A statusCode of 0 is success. Any other code only shows a failure toast and leaves every
		// status unchanged.
		dismissProgress();
		if (statusCode == 0) {
			showToastRes(R.string.mark_succeed);
			// Every position recorded at the last press gets status 1, which switchChild and the
			// mark buttons treat as locked.
			Iterator<Integer> iterator = finishedIndexes.iterator();
			while (iterator.hasNext()) {
				StudentExercisesData exercisesData = exercisesDatas.get(iterator.next());
				exercisesData.setStatus(1);
			}
			Log.d("mhq", "sendExercisesMarkingBulkResponse mFinishPiYue="
					+ finishedIndexes.size() + " mFinishPiYue=" + finishedIndexes
					+ " mExercisesDatas=" + exercisesDatas.size() + " mExercisesDatas=" + exercisesDatas);
			// Once every submission is finished there is nothing left to send.
			if (finishedIndexes.size() == exercisesDatas.size()) {
				setRightTextWithColor(getString(R.string.send_marks), R.color.app_divider_color_gray);
				setRightEnabled(false);
			}
			
			// Locks the canvas at once for the shown submission; switchChild then redraws it with
			// the new status.
			if (contentLayout != null) {
				contentLayout.setEnableTouch(false);
				contentLayout.setMarkStatue(1);
			}
			
			switchChild();
		} else {
			showToastRes(R.string.mark_failed);
		}
	}

	@Override
	public void onSendExercisesHomeworkResponse(int statusCode) {
		Logger.getInstance().debug("sendExercisesHomeworkResponse statusType=" + statusCode);
	}

	private void switchChild() {
		// With zero or one submission the student arrows are hidden and currentIndex is not
		// clamped here. The range check further down then decides whether anything is shown.
		if (exercisesDatas == null || exercisesDatas.size() <= 1) {
			prevChild.setVisibility(View.GONE);
			nextChild.setVisibility(View.GONE);
		} else {
			prevChild.setVisibility(View.VISIBLE);
			nextChild.setVisibility(View.VISIBLE);
			// Clamps currentIndex after the arrow handlers move it. For a list of 3, index -1
			// becomes 0 and index 3 becomes 2, and the arrow at that end gets its disabled icon.
			if (currentIndex <= 0) {
				currentIndex = 0;
				prevChild.setBackgroundResource(R.drawable.icon_date_chage_left_disable);
				nextChild.setBackgroundResource(R.drawable.icon_date_chage_right);
			} else if (currentIndex >= exercisesDatas.size() - 1) {
				currentIndex = exercisesDatas.size() - 1;
				prevChild.setBackgroundResource(R.drawable.icon_date_chage_left);
				nextChild.setBackgroundResource(R.drawable.icon_date_chage_right_disable);
			} else {
				prevChild.setBackgroundResource(R.drawable.icon_date_chage_left);
				nextChild.setBackgroundResource(R.drawable.icon_date_chage_right);
			}
		}
		
		// Both are reset on every switch. The comment area is shown again only for locked
		// submissions, and switchPicture shows the picture arrows again when there are several
		// pictures.
		commentLayout.setVisibility(View.INVISIBLE);
		pictureControls.setVisibility(View.GONE);
		
		Logger.getInstance().debug("homework mark sendExercisesMarkingResponse"
				+ " mExercisesDatas=" +exercisesDatas
				+ " size=" + (exercisesDatas == null ? 0 : exercisesDatas.size())
				+ " mCurrentIndex=" + currentIndex);
		if (exercisesDatas != null && exercisesDatas.size() > 0
				&& currentIndex >= 0 && currentIndex < exercisesDatas.size()) {
			int status = exercisesDatas.get(currentIndex).getStatus();
			// Status 1 marks a submission as sent, so touch on the canvas is turned off.
			if (status == 1) {
				commentLayout.setVisibility(View.VISIBLE);
				contentLayout.setEnableTouch(false);
				contentLayout.setMarkStatue(1);
			} else {
				contentLayout.setEnableTouch(true);
				contentLayout.setMarkStatue(10);
			}
			Log.d("mhq", "switchChild mFinishPiYue="
					+ finishedIndexes.size() + " mFinishPiYue=" + finishedIndexes
					+ " mExercisesDatas=" + exercisesDatas.size() + " mExercisesDatas=" + exercisesDatas);
			// The status branch further down sets this button state again, and that later call is
			// the one that takes effect.
			if (finishedIndexes.size() == exercisesDatas.size()) {
				setRightTextWithColor(getString(R.string.send_marks), R.color.app_divider_color_gray);
				setRightEnabled(false);
			} else {
				setRightTextWithColor(getString(R.string.send_marks), R.color.app_primary_color);
				setRightEnabled(true);
			}
			
			// The student's exercises are requested only on the first visit to that student;
			// savedStudentIds makes later visits skip the request.
			int studentId = exercisesDatas.get(currentIndex).getStudent().getId();
			if (!savedStudentIds.contains(studentId)) {
				savedStudentIds.add(studentId);
				CommunicationFacade.putCallback(1113, HomeworkMark.this);
				CommunicationFacade.requestStudentExercises(userId, EdugateApplication.getActionTarget(), studentId, exercisesId);
			}
			Log.d("mhq", "switchChild mCurrentIndex=" + currentIndex + " studentId="+studentId);
			// Name, avatar and class come from the local student database when it knows the id,
			// and otherwise from the submission itself. The class name falls back to the
			// submission's cls field.
			StudentInfo studentInfo = getDatabase().findStudentBySchoolId(studentId);
			if (studentInfo != null) {
				studentAvatar.setImagePath(studentInfo.getStudentLogo());
				nameText.setText(studentInfo.getStudentName());
				ClassInfo classInfo = getDatabase().loadClassById(studentInfo.getStudentClassId());
				if (classInfo != null) {
					classNameText.setText(classInfo.getClassName());
				} else {
					classNameText.setText(exercisesDatas.get(currentIndex).getCls());
				}
			} else {
				SimpleStudentData studentData = exercisesDatas.get(currentIndex).getStudent();
				studentAvatar.setImagePath(studentData.getAvatar());
				nameText.setText(studentData.getName());
				classNameText.setText(exercisesDatas.get(currentIndex).getCls());
			}
			// The comment that is shown and edited is the one stored for this student. With no
			// stored marks both fields are cleared, so the previous student's text does not
			// remain.
			MarkData markData = markDataMap.get(studentId);
			if (markData != null) {
				commentText.setText(markData.getComment());
				commentEdit.setText(markData.getComment());
				Log.d("mhq", "switchChild 1 mPingText="+ markData.getComment());
			} else {
				commentText.setText("");
				commentEdit.setText("");
				Log.d("mhq", "switchChild 2 mPingText=null");
			}
			// For a locked submission the rate is worked out from its stored marks, and editing is
			// turned off.
			if (status == 1) {
				int duicuo = 0;
				int cuo = 0;
				int eAllCount = 0;
				if (exercisesInfo != null) {
					eAllCount = exercisesInfo.getEnums();
				}
				if (markData != null) {
					List<MarkPoints> array = markData.getMarks();
					if (array != null) {
						for (MarkPoints markPoints : array) {
							if (markPoints != null) {
								List<Mark> markList = markPoints.getMarks();
								if (markList != null) {
									for (Mark mark : markList) {
										if (mark != null) {
											// Only type 2, partly correct, and type 3, wrong, are
											// counted; type 1 and any other type leave the rate
											// unchanged.
											if (mark.getMarkType() == 2) {
												duicuo++;
											} else if (mark.getMarkType() == 3) {
												cuo++;
											}
										}
									}
								}
							}
						}
					}
					commentText.setText(markData.getComment());
				}
				Logger.getInstance().debug("homework mark sendExercisesMarkingResponse eAllCount=" + eAllCount
						+ " cuoCount=" + cuo
						+ " duicuoCount=" + duicuo);
				if (eAllCount > 0) {
					// a wrong mark costs a whole point, a partly correct one half a point
					correctRate = (int)Math.ceil((1-(cuo + duicuo*0.5)/eAllCount) * 100);
					// ceil rounds up. With 10 questions, 2 wrong and 1 partly correct, 1 - 2.5/10
					// = 0.75 gives 75; with 3 questions and 1 wrong, 66.67 becomes 67. A penalty
					// larger than the question count, such as 2 questions and 3 wrong, gives -50,
					// which is clamped to 0.
					if (correctRate < 0) {
						correctRate = 0;
					}
					correctRateText.setText(correctRate + "%");
				} else {
					// Without a question count no rate can be worked out.
					correctRateText.setText("--");
				}
				commentEdit.setEnabled(false);
				setRightTextWithColor(getString(R.string.send_marks), R.color.app_divider_color_gray);
				setRightEnabled(false);
			} else {
				// A submission not yet sent shows no rate and stays editable.
				correctRateText.setText("--");
				commentEdit.setEnabled(true);
				setRightTextWithColor(getString(R.string.send_marks), R.color.app_primary_color);
				setRightEnabled(true);
			}
			timeText.setText(exercisesDatas.get(currentIndex).getS_answer_time());
			// Every student change starts at the first picture.
			pictureIndex = 0;
			switchPicture();
		}
	}

	/**
	 * Shows picture pictureIndex of the current answer, clamping the index into range, then draws
	 * the stored marks for that picture. The picture arrows become visible only when there is more
	 * than one picture, because switchChild hides them first.
	 */
	private void switchPicture() {
		if (exercisesDatas != null && exercisesDatas.size() > 0 
				&& currentIndex >= 0 && currentIndex < exercisesDatas.size()) {
			StudentAnswerData aData = exercisesDatas.get(currentIndex).getS_answer();
			if (aData != null && aData.getPics() != null) {
				if (pictureIndex <= 0) {
					pictureIndex = 0;
					prevPicture.setBackgroundResource(R.drawable.icon_date_chage_left_disable);
					nextPicture.setBackgroundResource(R.drawable.icon_date_chage_right);
				} else if (pictureIndex >= aData.getPics().size() - 1) {
					pictureIndex = aData.getPics().size() - 1;
					prevPicture.setBackgroundResource(R.drawable.icon_date_chage_left);
					nextPicture.setBackgroundResource(R.drawable.icon_date_chage_right_disable);
				} else {
					prevPicture.setBackgroundResource(R.drawable.icon_date_chage_left);
					nextPicture.setBackgroundResource(R.drawable.icon_date_chage_right);
				}
				if (aData.getPics().size() > 1) {
					pictureControls.setVisibility(View.VISIBLE);
				}

				// Checked again because an empty pics list leaves pictureIndex at 0, which is out
				// of range.
				if (pictureIndex < aData.getPics().size() && pictureIndex >=0) {
					PictureData pData = aData.getPics().get(pictureIndex);
					if (pData != null) {
						pictureIndexText.setText((pictureIndex + 1) + "/"
								+ aData.getPics().size());
						contentLayout.setImageBackageground(pData.getBig());
					}
				}
			}
		}
		// The canvas is refreshed only when stored marks exist for this picture; otherwise its
		// points are not replaced.
		if (loadMarks()) {
			if (contentLayout != null) {
				contentLayout.refreshMarks();
			}
		}
	}

	/**
	 * Copies the canvas marks of the shown picture into markDataMap under the shown student's id,
	 * together with the comment text. It reads currentIndex and pictureIndex to know where the
	 * marks belong, so callers run it before changing either. Run after the change, it would file
	 * the marks under the wrong picture or student.
	 */
	private void saveMarks() {
		Log.d("mhq", "saveMarks 1 mCurrentIndex="+currentIndex);
		if (exercisesDatas != null && exercisesDatas.size() > 0 
				&& currentIndex >= 0 && currentIndex < exercisesDatas.size() && contentLayout != null) {
			StudentAnswerData aData = exercisesDatas.get(currentIndex).getS_answer();
			Log.d("mhq", "saveMarks 2 aData="+aData);
			if (aData != null && aData.getPics() != null) {
				if (pictureIndex >= 0 && pictureIndex < aData.getPics().size()) {
					PictureData pData = aData.getPics().get(pictureIndex);
					Log.d("mhq", "saveMarks 3 pData="+pData);
					MarkData mark = markDataMap.get(exercisesDatas.get(currentIndex).getStudent().getId());
					if (mark == null) {
						mark = new MarkData();
					}
					// Finds this picture's existing MarkPoints by picture id; marks stored for the
					// student's other pictures are left untouched.
					List<MarkPoints> markPoints = mark.getMarks();
					MarkPoints points = null;
					int currentPointIndex = -1;
					if (markPoints != null) {
						for (int i = 0; i < markPoints.size(); i++) {
							MarkPoints point = markPoints.get(i);
							if (point != null && point.getPicture() != null && point.getPicture().getId() == pData.getId()) {
								points = point;
								currentPointIndex = i;
								break;
							}
						}
					} else {
						markPoints = new ArrayList<MarkPoints>();
					}
					
					if (points == null) {
						points = new MarkPoints();
					}
					// The found mark list is cleared in place and refilled, so the canvas content
					// replaces what was stored instead of adding to it. An empty canvas leaves an
					// empty list.
					List<Mark> marks = points.getMarks();
					if (marks == null) {
						marks = new ArrayList<Mark>();
					} else {
						marks.clear();
					}
					
					// Each canvas point is stored with its width and height scales as x and y,
					// narrowed to float, together with its type.
					ArrayList<PointSimple> xxpoints = contentLayout.getMarkPoints();
					if (xxpoints != null && xxpoints.size() > 0) {
						for (PointSimple pointSimple : xxpoints) {
							Mark markT = new Mark();
							markT.setX((float)pointSimple.width_scale);
							markT.setY((float)pointSimple.height_scale);
							markT.setMarkType(pointSimple.type);
							marks.add(markT);
						}
					}
					Log.d("mhq", "saveMarks 4 marks="+marks + " currentPointIndex="+currentPointIndex);
					points.setMarks(marks);
					// The Picture is rebuilt from the answer's PictureData on each save, so its
					// id, size and image match the answer.
					Picture picture = new Picture();
					picture.setId(pData.getId());
					picture.setWidth(pData.getWidth());
					picture.setHeight(pData.getHeight());
					picture.setBig(pData.getBig());
					points.setPicture(picture);
					if (currentPointIndex == -1) {
						markPoints.add(points);
					} else {
						markPoints.set(currentPointIndex, points);
					}
					Log.d("mhq", "saveMarks 5 mark.setMarks");
					mark.setMarks(markPoints);
					// The comment is stored on every save, even when empty, so a cleared edit box
					// clears the stored comment.
					if (commentEdit != null && commentEdit.getText() !=null ) {
						mark.setComment(commentEdit.getText().toString());
					}
					Log.d("mhq", "saveMarks mCurrentIndex= " + currentIndex);
					Log.d("mhq",
							"saveMarks getComment="
									+ (mark != null ? mark.getComment() : null));
					// Put back under the same id, so a MarkData created above becomes part of the
					// map.
					markDataMap.put(exercisesDatas.get(currentIndex).getStudent().getId(), mark);
				}
			}
		}
		Log.d("mhq", "saveMarks xxxx");
	}

	/**
	 * Reverse of saveMarks: turns the stored Marks of the shown picture back into canvas points.
	 * It returns true only when a MarkPoints exists for this picture's id and has a non-null mark
	 * list, and only then does the canvas receive the points. In every other case the canvas is
	 * left as it was.
	 */
	private boolean loadMarks() {
		Log.d("mhq", "loadMarks mExercisesDatas=" + exercisesDatas + " mCurrentIndex="+currentIndex
				+ " mMarkData="+markDataMap+" size="+(exercisesDatas == null ? 0 : exercisesDatas.size())+" "+markDataMap.size());
		if (exercisesDatas != null && exercisesDatas.size() > 0
				&& currentIndex >= 0 && currentIndex < exercisesDatas.size() && contentLayout != null) {
			MarkData mark = markDataMap.get(exercisesDatas.get(currentIndex).getStudent().getId());
			StudentAnswerData aData = exercisesDatas.get(currentIndex).getS_answer();
			if (aData != null && aData.getPics() != null && mark != null) {
				if (pictureIndex >= 0 && pictureIndex < aData.getPics().size()) {
					PictureData pData = aData.getPics().get(pictureIndex);
					List<MarkPoints> markPoints = mark.getMarks();
					if (markPoints != null) {
						MarkPoints points = null;
						for (int i = 0; i < markPoints.size(); i++) {
							MarkPoints point = markPoints.get(i);
							if (point != null && point.getPicture() != null && point.getPicture().getId() == pData.getId()) {
								points = point;
								break;
							}
						}
						
						if (points != null) {
							ArrayList<PointSimple> xxpoints = new ArrayList<PointSimple>();
							List<Mark> marks = points.getMarks();
							if (marks != null) {
								for (Mark mark2 : marks) {
									PointSimple point = new PointSimple();
									point.width_scale = mark2.getX();
									point.height_scale = mark2.getY();
									point.type = mark2.getMarkType();
									xxpoints.add(point);
								}
								contentLayout.setPoints(xxpoints);
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public void onInitData() {
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_mark);
		prevChild = (ImageView)findViewById(R.id.prev_child);
		prevChild.setVisibility(View.GONE);
		prevChild.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The marks of the student being left are saved before the index moves.
				saveMarks();
				// There is no bound check here; switchChild clamps currentIndex.
				currentIndex--;
				switchChild();
			}
		});
		nextChild = (ImageView)findViewById(R.id.next_child);
		nextChild.setVisibility(View.GONE);
		nextChild.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveMarks();
				// There is no bound check here either; switchChild clamps currentIndex at the
				// last entry.
				currentIndex++;
				switchChild();
			}
		});
		
		studentAvatar = (NetworkImageView)findViewById(R.id.poster_icon);
		nameText = (TextView)findViewById(R.id.name);
		classNameText = (TextView)findViewById(R.id.classname);
		correctRateText = (TextView)findViewById(R.id.correct_rate);
		timeText = (TextView)findViewById(R.id.time);
		commentLayout = (LinearLayout)findViewById(R.id.comment);
		commentText = (TextView)findViewById(R.id.comment_text);
		
		contentLayout = (ImageLayout)findViewById(R.id.layoutContent);
		pictureControls = (LinearLayout)findViewById(R.id.picture_controller);
		prevPicture = (ImageView)findViewById(R.id.prev_picture);
		prevPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// On the first picture the click does nothing, not even a save.
				if (pictureIndex < 1) {
					return;
				}
				saveMarks();
				pictureIndex--;
				switchPicture();
			}
		});
		pictureIndexText = (TextView)findViewById(R.id.picture_index);
		nextPicture = (ImageView)findViewById(R.id.next_picture);
		nextPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (exercisesDatas != null && exercisesDatas.size() > 0 
						&& currentIndex >= 0 && currentIndex < exercisesDatas.size()) {
					StudentAnswerData aData = exercisesDatas.get(currentIndex).getS_answer();
					if (aData.getPics() != null) {
						// On the last picture there is nothing to save or move. When pics is null
						// this guard is skipped, and switchPicture clamps the index.
						if (pictureIndex >= aData.getPics().size() - 1) {
							return;
						}
					}
				}
				saveMarks();
				pictureIndex++;
				switchPicture();
			}
		});
		
		markCorrectBtn = (ImageView)findViewById(R.id.mark_dui);
		markCorrectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The mark buttons do nothing when no valid submission is shown or when it is
				// locked with status 1.
				if (exercisesDatas == null || currentIndex < 0 || currentIndex >= exercisesDatas.size() || exercisesDatas.get(currentIndex).getStatus() == 1) {
					return;
				}
				// setMarkType toggles, so pressing the selected button again hands 0 to the
				// canvas.
				setMarkType(1);
				if (contentLayout != null) {
					contentLayout.setImageMarkType(markType);
				}
			}
		});
		
		markWrongBtn = (ImageView)findViewById(R.id.mark_cuo);
		markWrongBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (exercisesDatas == null || currentIndex < 0 || currentIndex >= exercisesDatas.size() || exercisesDatas.get(currentIndex).getStatus() == 1) {
					return;
				}
				setMarkType(3);
				if (contentLayout != null) {
					contentLayout.setImageMarkType(markType);
				}
			}
		});
		
		markHalfBtn = (ImageView)findViewById(R.id.mark_duicuo);
		markHalfBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (exercisesDatas == null || currentIndex < 0 || currentIndex >= exercisesDatas.size() || exercisesDatas.get(currentIndex).getStatus() == 1) {
					return;
				}
				setMarkType(2);
				if (contentLayout != null) {
					contentLayout.setImageMarkType(markType);
				}
			}
		});
		
		praiseExcellentBtn = (ImageView)findViewById(R.id.ping_youxiu);
		praiseExcellentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (exercisesDatas == null || currentIndex < 0 || currentIndex >= exercisesDatas.size() || exercisesDatas.get(currentIndex).getStatus() == 1) {
					return;
				}
				if (commentEdit != null) {
					// The preset text replaces the whole comment; it reaches markDataMap only when
					// saveMarks next runs.
					commentEdit.setText(R.string.ping_youxiu_text);
				}
			}
		});
		
		praiseGoodBtn = (ImageView)findViewById(R.id.ping_lianghao);
		praiseGoodBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (exercisesDatas == null || currentIndex < 0 || currentIndex >= exercisesDatas.size() || exercisesDatas.get(currentIndex).getStatus() == 1) {
					return;
				}
				if (commentEdit != null) {
					commentEdit.setText(R.string.ping_lianghao_text);
				}
			}
		});
		
		praiseAverageBtn = (ImageView)findViewById(R.id.ping_yiban);
		praiseAverageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (exercisesDatas == null || currentIndex < 0 || currentIndex >= exercisesDatas.size() || exercisesDatas.get(currentIndex).getStatus() == 1) {
					return;
				}
				if (commentEdit != null) {
					commentEdit.setText(R.string.ping_yiban_text);
				}
			}
		});
		
		// Found last. The listeners above null-check it, and they only run after this method has
		// returned.
		commentEdit = (EditText)findViewById(R.id.edit_text);
		// TextLimitWatcher receives 20 as its limit, along with the limit message string.
		commentEdit.addTextChangedListener(new TextLimitWatcher(HomeworkMark.this, commentEdit, 20, getString(R.string.send_recorder_voice_edit_limit), null, null));
		
	}
	
	// type 1 = correct, 3 = wrong, 2 = partly correct; selecting the active type again clears it
	private void setMarkType(int type) {
		if (markType == type) {
			if (markCorrectBtn != null) {
				markCorrectBtn.setImageResource(R.drawable.icon_dui_disable);
			}
			if (markWrongBtn != null) {
				markWrongBtn.setImageResource(R.drawable.icon_cuo_disable);
			}
			if (markHalfBtn != null) {
				markHalfBtn.setImageResource(R.drawable.icon_duicuo_disable);
			}
			markType = 0;
		} else {
			// Only the chosen type's button gets its active icon and the other two get disabled
			// icons, so at most one looks selected. For example, pressing wrong while correct is
			// active changes markType from 1 to 3 and swaps both icons.
			if (markCorrectBtn != null) {
				if (type == 1) {
					markCorrectBtn.setImageResource(R.drawable.icon_dui);
				} else {
					markCorrectBtn.setImageResource(R.drawable.icon_dui_disable);	
				}
			}
			if (markWrongBtn != null) {
				if (type == 3) {
					markWrongBtn.setImageResource(R.drawable.icon_cuo);
				} else {
					markWrongBtn.setImageResource(R.drawable.icon_cuo_disable);	
				}
			}
			if (markHalfBtn != null) {
				if (type == 2) {
					markHalfBtn.setImageResource(R.drawable.icon_duicuo);
				} else {
					markHalfBtn.setImageResource(R.drawable.icon_duicuo_disable);	
				}
			}
			markType = type;
		}
		
	}

}
