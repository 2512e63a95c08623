/*
 * Parcelable answer record holding text, voice and two picture strings, so it can travel in
 * Intents and Bundles. writeToParcel and CREATOR must handle the four fields in the same order.
 * equals and hashCode use the same four fields, so equal objects hash equally.
 */
package com.mirotec.client.framework.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.mirotec.client.framework.object.teacher.VoiceInfo;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AnswerInfo implements Parcelable
{

	private String answerWords;

	private VoiceInfo answerVoice;

	private String answerPicPaths;

	private String answerPicIds;

	public String getAnswerPicPaths()
	{
		return answerPicPaths;
	}

	public void setAnswerPicPaths(String answerPicPath)
	{
		this.answerPicPaths = answerPicPath;
	}

	public String getAnswerWords()
	{
		return answerWords;
	}

	public void setAnswerWords(String answerWords)
	{
		this.answerWords = answerWords;
	}

	public VoiceInfo getAnswerVoice()
	{
		return answerVoice;
	}

	public void setAnswerVoice(VoiceInfo answerVoice)
	{
		this.answerVoice = answerVoice;
	}


	public String getAnswerPicIds()
	{
		return answerPicIds;
	}

	public void setAnswerPicIds(String answerPicIds)
	{
		this.answerPicIds = answerPicIds;
	}

	/**
	 * 0 means the parcel carries no file descriptors.
	 */
	public int describeContents()
	{
		return 0;
	}

	/**
	 * This field order is the parcel layout: words, voice, paths, ids. Any change here needs the
	 * same change in createFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(answerWords);
		dest.writeParcelable(answerVoice, flags);
		dest.writeString(answerPicPaths);
		dest.writeString(answerPicIds);
	}

	public static final Parcelable.Creator<AnswerInfo> CREATOR = new Creator<AnswerInfo>()
	{
		@Override
		public AnswerInfo createFromParcel(Parcel source)
		{
			AnswerInfo answerInfo = new AnswerInfo();
			answerInfo.setAnswerWords(source.readString());
			// VoiceInfo's class loader is passed so the nested parcelable can be instantiated on
			// read. A null voice written by writeParcelable reads back as null.
			answerInfo.setAnswerVoice(source.<VoiceInfo> readParcelable(VoiceInfo.class
			        .getClassLoader()));
			answerInfo.setAnswerPicPaths(source.readString());
			answerInfo.setAnswerPicIds(source.readString());
			return answerInfo;
		}

		@Override
		public AnswerInfo[] newArray(int size)
		{
			return new AnswerInfo[size];
		}

	};

	@Override
	public boolean equals(Object o)
	{
		// Also rejects null, since instanceof is false for null.
		if (!(o instanceof AnswerInfo))
		{
			return false;
		}

		AnswerInfo other = (AnswerInfo) o;
		return new EqualsBuilder().append(answerPicPaths, other.answerPicPaths)
		        .append(answerPicIds, other.answerPicIds).append(answerWords, other.answerWords)
		        .append(answerVoice, other.answerVoice).isEquals();

	}

	@Override
	public int hashCode()
	{
		return new HashCodeBuilder().append(answerPicPaths).append(answerPicIds)
		        .append(answerWords).append(answerVoice).toHashCode();
	}
}
