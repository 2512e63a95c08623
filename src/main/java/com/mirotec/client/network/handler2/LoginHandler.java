/*
 * Processes the login response and rebuilds the local copy of the account from it. On err_code 0,
 * with data and a user present, handleSuccess deletes the stored row for that user id and inserts
 * a fresh one. It then marks that user as current and saves the config tags and sub-tags. It also
 * saves each child with its classes, schools, teacher contacts and family members, along with the
 * child-class, child-school and child-parent link rows. handleSuccessCallback and handleFailure
 * route the result code either to the ApiCallback given at construction or, when there is none, to
 * the service's executeCallback with id 1005. The fields verifyCode and the five URLs carry values
 * read from the old user row across its deletion into the new one.
 */
package com.mirotec.client.network.handler2;

import android.text.TextUtils;

import com.mirotec.client.database.family.ChildClassTable;
import com.mirotec.client.database.family.ChildParentTable;
import com.mirotec.client.database.family.ChildSchoolTable;
import com.mirotec.client.database.family.ChildTable;
import com.mirotec.client.database.family.ClassTable;
import com.mirotec.client.database.family.ContactTable;
import com.mirotec.client.database.family.ParentDao;
import com.mirotec.client.database.family.SchoolDao;
import com.mirotec.client.database.family.StatusTable2;
import com.mirotec.client.database.family.SubTagDao;
import com.mirotec.client.database.family.TagDao;
import com.mirotec.client.database.family.UserTable2;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.ChildrenData;
import com.mirotec.client.framework.object.FamilyClassData;
import com.mirotec.client.framework.object.FamilyData;
import com.mirotec.client.framework.object.FamilyLoginData;
import com.mirotec.client.framework.object.SchoolData;
import com.mirotec.client.framework.object.SubTagData;
import com.mirotec.client.framework.object.TagData;
import com.mirotec.client.framework.object.TeacherData;
import com.mirotec.client.framework.object.family.ChildClassInfo;
import com.mirotec.client.framework.object.family.ChildInfo;
import com.mirotec.client.framework.object.family.ChildParentInfo;
import com.mirotec.client.framework.object.family.ChildSchoolInfo;
import com.mirotec.client.framework.object.family.ClassInfo;
import com.mirotec.client.framework.object.family.ContactInfo;
import com.mirotec.client.framework.object.family.ParentInfo;
import com.mirotec.client.framework.object.family.SchoolInfo;
import com.mirotec.client.framework.object.family.SubTagInfo;
import com.mirotec.client.framework.object.family.TagInfo;
import com.mirotec.client.framework.object.response.family.LoginResponseData;
import com.mirotec.client.framework.object.teacher.UserInfo;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.network.callback.ApiCallback;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class LoginHandler extends BaseJsonHttpResponseHandler {
	private CommunicationService service;
	/**
	 * Holds the verify value read from the user row stored before this login. The response never
	 * supplies one, so the old value is written back into the new row.
	 */
	private String verifyCode;
	/**
	 * When non-null, every result goes to this callback's onRelatedInfoResult instead of
	 * service.executeCallback(1005, ...).
	 */
	private ApiCallback callback = null;
	/**
	 * Fallback URLs read from the old user row. They are used only when the response has no
	 * config, and they are still null if this handler never found an earlier row.
	 */
	private String findUrl,aboutUrl,introUrl,helpUrl,faqUrl;
	
	public LoginHandler(CommunicationService service){
		super(service);
		this.service = service;
	}
	
	/**
	 * Results from this instance go to the given callback rather than to the service.
	 */
	public LoginHandler(CommunicationService service, ApiCallback callback)
	{
		super(service);
		this.service = service;
		this.callback = callback;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
			Object response) {
		handleSuccess(statusCode, headers, rawJsonResponse, (LoginResponseData) response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
			Object errorResponse) {
		handleFailure(statusCode, headers, throwable, rawJsonData, (LoginResponseData) errorResponse);
	}

	@Override
	public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse,
			Object response) {
		handleSuccessCallback(statusCode, headers, rawJsonResponse, (LoginResponseData) response);
	}

	@Override
	protected Object parseResponse(String rawJsonData, boolean isFailure) {
		return parseData(rawJsonData, isFailure);
	}

	public void handleSuccess(int statusCode, Header[] headers, final String rawJsonResponse,
			LoginResponseData response) {
		// Nothing is stored unless err_code is 0 and the response carries both data and a user.
		if (response.getErr_code() == 0) {
			UserTable2 user = new UserTable2(service);
			StatusTable2 status = new StatusTable2(service);
			ChildTable child = new ChildTable(service);
			ClassTable classTable = new ClassTable(service);
			SchoolDao schoolTable = new SchoolDao(service);
			ContactTable contactTable = new ContactTable(service);
			ParentDao parentTable = new ParentDao(service);
			TagDao tagTable = new TagDao(service);
			SubTagDao subTagTable = new SubTagDao(service);
			ChildClassTable childClassTable = new ChildClassTable(service);
			ChildParentTable childParentTable = new ChildParentTable(service);
			ChildSchoolTable childSchoolTable = new ChildSchoolTable(service);
			List<ChildInfo> children = new ArrayList<ChildInfo>();
			List<ClassInfo> classes = new ArrayList<ClassInfo>();
			List<SchoolInfo> schools = new ArrayList<SchoolInfo>();
			List<ContactInfo> contacts = new ArrayList<ContactInfo>();
			List<ParentInfo> parents = new ArrayList<ParentInfo>();
			List<TagInfo> tags = new ArrayList<TagInfo>();
			List<SubTagInfo> subTags = new ArrayList<SubTagInfo>();
			if(response.getData()!=null){
				if(response.getData().getUser()!=null)
				{
					UserInfo userInfo = new UserInfo();
					FamilyLoginData info = response.getData();
					// Existing rows for this user id are read first so their verify value and URLs
					// can be kept. For example, user id 42 gives the where clause "user_id=42";
					// the matching rows are then deleted so the insert below leaves only the new
					// row.
					List<UserInfo> users = user.getUsers(info.getUser()
							.getId());
					if (users != null) 
					{
						String where = "user_id=" + info.getUser().getId();
						verifyCode = users.get(0).getVerify();
						findUrl = users.get(0).getFind_url();
						aboutUrl = users.get(0).getAbout_url();
						introUrl = users.get(0).getIntro_url();
						helpUrl = users.get(0).getHelp_url();
						faqUrl = users.get(0).getFaq_url();
						user.deleteUsers(where);
					}
					userInfo.setUserId(info.getUser().getId());
					userInfo.setUserName(info.getUser().getName());
					userInfo.setUserNick(info.getUser().getNick());
					userInfo.setUserPhoto(info.getUser().getHead());
					userInfo.setUserMobile(info.getUser().getMobile());
					userInfo.setUserSex(info.getUser().getSex());
					userInfo.setUserBirthday(info.getUser().getBirthday());
					userInfo.setUserMail(info.getUser().getEmail());
					userInfo.setUser_constellation(info.getUser().getConstellation());
					userInfo.setFirstLogin(info.getFirst_login());
					userInfo.setVerify(verifyCode);
					// URLs from the response config take precedence. Without a config, the values
					// saved from the old row above are reused.
					if(info.getConfig()!=null)
					{
						userInfo.setFind_url(info.getConfig().getFind_url());
						userInfo.setAbout_url(info.getConfig().getAbout_url());
						userInfo.setIntro_url(info.getConfig().getIntro_url());
						userInfo.setHelp_url(info.getConfig().getHelp_url());
						userInfo.setFaq_url(info.getConfig().getFaq_url());
					}
					else
					{
						userInfo.setFind_url(findUrl);
						userInfo.setAbout_url(aboutUrl);
						userInfo.setIntro_url(introUrl);
						userInfo.setHelp_url(helpUrl);
						userInfo.setFaq_url(faqUrl);
					}
					boolean userSuc = user.insertUser(userInfo);
					// Every further write depends on the user insert succeeding. If it fails, the
					// current user id is not changed and no tags, children or related rows are
					// written.
					if (userSuc) {
						status.setCurrentUserId(info.getUser().getId());
						if(info.getConfig()!=null){
							List<TagData> tagsData = info.getConfig().getTags();
							// Tags and sub-tags are saved only when the config has a non-null tag
							// list. Each tag is stamped with the logged-in user id, and each
							// sub-tag with its parent tag id; both lists are saved in one call
							// each after the loop.
							if(tagsData!=null){
								for(TagData tagData:tagsData){
									TagInfo tagInfo = new TagInfo();
									tagInfo.setId(tagData.getId());
									tagInfo.setName(tagData.getName());
									tagInfo.setUser_id(info.getUser().getId());
									tags.add(tagInfo);
									List<SubTagData> subTagsData = tagData.getSub_tags();
									if(subTagsData!=null){
										for(SubTagData subTagData:subTagsData){
											// content bit flags: 1 words, 2 picture, 4 voice
											int content = subTagData.getContent();
											SubTagInfo subTagInfo = new SubTagInfo();
											subTagInfo.setId(subTagData.getId());
											subTagInfo.setName(subTagData.getName());
											// Each bit becomes a separate 0/1 flag. For example,
											// content 5 (1 and 4 set) gives need_words 1,
											// need_picture 0 and need_voice 1, and content 0 gives
											// all zeros.
											if((content&1)!=0)
											{
												subTagInfo.setNeed_words(1);
											}
											else
											{
												subTagInfo.setNeed_words(0);
											}
											if((content&2)!=0)
											{
												subTagInfo.setNeed_picture(1);
											}
											else
											{
												subTagInfo.setNeed_picture(0);
											}
											if((content&4)!=0)
											{
												subTagInfo.setNeed_voice(1);
											}
											else
											{
												subTagInfo.setNeed_voice(0);
											}
											subTagInfo.setTag_id(tagData.getId());
											subTags.add(subTagInfo);
										}
									}
								}
								tagTable.saveTags(tags);
								subTagTable.saveSubTags(subTags);
							}
							
						}
						
						// Children, classes, schools, contacts and parents are gathered into lists
						// that are saved in batches after this loop. The link rows between a child
						// and its classes, schools and parents are saved one at a time as they are
						// met.
						if (info.getChildren() != null) {
							for (ChildrenData data : info.getChildren()) {
								ChildInfo childInfo = new ChildInfo();
								childInfo.setChild_birthday(data.getBirthday());
								childInfo.setChild_id(data.getId());
								childInfo.setChild_logo(data.getHead());
								childInfo.setChild_name(data.getName());
								childInfo.setChild_sex(data.getSex());
								childInfo.setChild_user_id(info.getUser().getId());
								childInfo.setChild_nick(data.getNick());
								childInfo.setChild_mobile(data.getMobile());
								childInfo.setChild_height(data.getHeight());
								childInfo.setChild_weight(data.getWeight());
								childInfo.setChild_constellation(data.getConstellation());
								if (data.getClasses() != null) {
									for (FamilyClassData classData : data.getClasses()) {
										ClassInfo classInfo = new ClassInfo();
										classInfo.setClass_id(classData.getId());
										classInfo.setClass_school_id(classData.getSchool().getId());
										classInfo.setClass_logo(classData.getLogo());
										classInfo.setClass_name(classData.getName());
										classes.add(classInfo);
										ChildClassInfo childClass = new ChildClassInfo();
										childClass.setChild_id(data.getId());
										childClass.setClass_id(classData.getId());
										childClassTable.saveChildClass(childClass);
										// A school is added once for each class that names it. Two
										// classes in the same school therefore put that school
										// into the list twice before saveSchools.
										SchoolData school = classData.getSchool();
										if (school != null) {
											SchoolInfo info2 = new SchoolInfo();
											info2.setSchool_id(school.getId());
											info2.setSchool_logo(school.getLogo());
											info2.setSchool_name(school.getName());
											schools.add(info2);
											ChildSchoolInfo childSchool = new ChildSchoolInfo();
											childSchool.setChild_id(data.getId());
											childSchool.setSchool_id(school.getId());
											childSchoolTable.saveChildSchool(childSchool);
										}

										if (classData.getTeachers() != null) {
											for (TeacherData teacher : classData
													.getTeachers()) {
												// Each teacher of the class becomes a contact owned
												// by the logged-in user and tied to that class and
												// school. The teacher's course is stored as the
												// contact type.
												ContactInfo contactInfo = new ContactInfo();
												contactInfo
														.setContact_user_id(info
																.getUser()
																.getId());
												contactInfo.setContact_class_id(classData
														.getId());
												contactInfo.setContact_id(teacher
														.getId());
												contactInfo.setContact_logo(teacher
														.getHead());
												contactInfo
														.setContact_mobile(teacher
																.getMobile());
												contactInfo.setContact_name(teacher
														.getName());
												contactInfo
														.setContact_school_id(school.getId());
												contactInfo.setContact_type(teacher.getCourse());
												contactInfo.setActived(teacher.getActived());
												contacts.add(contactInfo);
											}
										}
									}
								}
								if (data.getFamily() != null) {
									for (FamilyData familyData : data.getFamily()) {
										ParentInfo parentInfo = new ParentInfo();
										// Flags the family member whose id equals the logged-in
										// user's id, so the stored parent list can tell which
										// entry is the current user.
										if(info.getUser().getId() == familyData.getId())
										{
											parentInfo.setIs_current_user(1);
										}
										else
										{
											parentInfo.setIs_current_user(0);
										}
										// Birthday and email are set to empty strings and sex to 1
										// rather than taken from the response. The tree id reuses
										// the family member's id.
										parentInfo.setParent_birthday("");
										parentInfo.setParent_email("");
										parentInfo.setParent_id(familyData.getId());
										parentInfo.setParent_logo(familyData.getHead());
										parentInfo.setParent_name(familyData.getName());
										parentInfo.setParent_sex(1);
										parentInfo.setParent_telephone(familyData.getMobile());
										parentInfo.setParent_tree_id(familyData.getId());
										parentInfo.setParent_type(familyData.getRelation());
										parents.add(parentInfo);
										// The child's parent type becomes the logged-in user's
										// relation to this child. It stays unset when the user is
										// not in that child's family list.
										if(familyData.getId() == info.getUser().getId())
											childInfo.setChild_parent_type(familyData.getRelation());
										ChildParentInfo childParent = new ChildParentInfo();
										childParent.setChild_id(data.getId());
										childParent.setParent_id(familyData.getId());
										childParentTable.saveChildParent(childParent);
									}
								}
								children.add(childInfo);
							}
						}
						// The batch saves run even when the response has no children, in which
						// case the lists are empty.
						child.insertChildren(children);
						classTable.insertClasses(classes);
						parentTable.saveParents(parents);
						contactTable.insertContacts(contacts);
						schoolTable.saveSchools(schools);
					}
				}
			}
		}
	}

	public void handleSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse,
			LoginResponseData response) {
		// The server's err_code is passed on as is (0 on a successful login), with no toast. The
		// response is dereferenced without a check, so it must be non-null here.
		if (callback != null)
			callback.onRelatedInfoResult(response.getErr_code());
		else
			service.executeCallback(1005,
					response.getErr_code());
	}

	/**
	 * With no body, a toast is shown and 1008 is reported. A parsed error body reports only its
	 * code, with no toast. A body that yields no response object reports 1008, with no toast.
	 */
	public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
			LoginResponseData errorResponse) {
		if (rawJsonData == null) {
			if (errorResponse != null
					&& !TextUtils.isEmpty(errorResponse.getErr_msg())) {
				ToastHelper.showToast(service, errorResponse.getErr_msg());
			} else {
				ToastHelper.showToast(service, service.getResources().getString(
						R.string.network_not_avaliable));
			}
			if (callback != null) {
				callback.onRelatedInfoResult(1008);
			} else {
				service.executeCallback(1005, 1008);
			}
		} else {
			if (errorResponse != null) {
					if (callback != null) {
						callback.onRelatedInfoResult(errorResponse.getErr_code());
					} else {
						service.executeCallback(1005,
								errorResponse.getErr_code());
					}
				} else if (callback != null) {
					callback.onRelatedInfoResult(1008);
				} else {
					service.executeCallback(1005, 1008);
				}
			}
	}

	/**
	 * Success and error bodies are both parsed into LoginResponseData, and isFailure is not
	 * consulted.
	 */
	protected LoginResponseData parseData(String rawJsonData, boolean isFailure) {
		LoginResponseData login = JSON.parseObject(rawJsonData,
				LoginResponseData.class);
		return login;
	}

}
