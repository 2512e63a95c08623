package com.mirotec.client.network.model;

import com.mirotec.client.framework.object.teacher.PictureSeqsInfo;

import java.io.File;
import java.util.List;

/**
 * 
 * 发表图片上传任务对象
 * 
 * As the publish-practice request its getters are named for what they carry: the practice type
 * (schoolId), the school (classId), words (title), voice time (sequence), voice (file), course name
 * (words), class json (note), id (position) and voice id (retryCount, -1 = none).
 */
public class PictureUploadTask extends TaggedRequest {

	private int schoolId;
	private int classId;
	private String title;
	private int sequence;
	private File file;
	private List<PictureSeqsInfo> pictures;
	private String words;
	private String note;
	private int position;

	/**
	 * 上传次数
	 */
	private int retryCount;

	public PictureUploadTask(String tag, int schoolId, int classId, String title, int sequence, File file, List<PictureSeqsInfo> pictures,
			String words, String note, int position) {
		// Delegates with a retry count of -1. This is the value every task built through this
		// shorter constructor starts with.
		this(tag, schoolId, classId, title, sequence, file, pictures, words, note, position, -1);
	}

	/**
	 * The pictures list and file are stored as given, not copied. Later changes to the caller's
	 * list show through getPictures().
	 */
	public PictureUploadTask(String tag, int schoolId, int classId, String title, int sequence, File file, List<PictureSeqsInfo> pictures,
			String words, String note, int position, int retryCount) {
		super(tag);
		this.schoolId = schoolId;
		this.classId = classId;
		this.title = title;
		this.sequence = sequence;
		this.file = file;
		this.pictures = pictures;
		this.words = words;
		this.note = note;
		this.position = position;
		this.retryCount = retryCount;
	}

	/**
	 * @return the classId
	 */
	public int getSchoolId() {
		return classId;
	}

	/**
	 * @return the schoolId
	 */
	public int getPracticeType() {
		return schoolId;
	}

	/**
	 * @return the title
	 */
	public String getWords() {
		return title;
	}

	/**
	 * @return the sequence
	 */
	public int getVoiceTime() {
		return sequence;
	}

	/**
	 * @return the file
	 */
	public File getVoice() {
		return file;
	}

	/**
	 * @return the pictures
	 */
	public List<PictureSeqsInfo> getPictures() {
		return pictures;
	}

	/**
	 * @return the words
	 */
	public String getCourseName() {
		return words;
	}

	/**
	 * @return the note
	 */
	public String getClassJson() {
		return note;
	}

	/**
	 * @return the position
	 */
	public int getId() {
		return position;
	}

	/**
	 * @return the retryCount
	 */
	public int getVoiceId() {
		// Returns the count fixed at construction. Nothing here increments it, so another attempt
		// with a different count needs a new task.
		return retryCount;
	}
}
