/*
 * Handles the HTTP reply to a login request, with the body parsed into LoginResponseData by
 * fastjson. When the reply has error code 0 and a user, saveLoginData replaces that user's stored
 * row, makes it the current user and writes tags, sub-tags, children, classes, schools, teacher
 * contacts, parents and the child link rows. It then seeds the function-type tables when they are
 * empty. navigateAfterLogin reports the outcome through the service's callback and opens
 * ContactAdminDialog when the user has no children. handleLoginFailure shows a toast and reports a
 * failure code. The one CommunicationService serves as the Context for every table, toast and
 * intent, and as the target of each callback.
 */
package com.mirotec.client.network.handler2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.widget.Toast;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.ChildrenData;
import com.mirotec.client.framework.object.FamilyClassData;
import com.mirotec.client.framework.object.FamilyData;
import com.mirotec.client.framework.object.FamilyLoginData;
import com.mirotec.client.framework.object.FunctionsTypeData;
import com.mirotec.client.framework.object.SchoolData;
import com.mirotec.client.framework.object.SubFunctionsTypeData;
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
import com.mirotec.client.ui.widget.ContactAdminDialog;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import com.mirotec.client.database.dao.FunctionsTypeTable;
import com.mirotec.client.database.dao.SubFunctionsTypeDao;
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

public class LoginResponseHandler2 extends BaseJsonHttpResponseHandler<LoginResponseData> {

	/**
	 * Holds the same responder given to the superclass. It is the Context for every DAO and toast
	 * and receives the executeCallback reports, so it must be non-null before any handler method
	 * runs.
	 */
	private CommunicationService service = null;

	public LoginResponseHandler2(CommunicationService responder) {
		super(responder);
		this.service = responder;
	}

	/**
	 * Writes nothing unless the reply is non-null with err_code 0 and carries data and a user.
	 * Even a non-zero err_code or a null reply still reaches initFunctionTypes at the end. Only
	 * the early return for a user without children skips that seeding.
	 */
	public void saveLoginData(int statusCode, Header[] headers,
			String response, LoginResponseData errorResponse) {

		if (errorResponse != null && errorResponse.getErr_code() == 0) {

			UserTable2 userTable = new UserTable2(service);
			StatusTable2 statusTable = new StatusTable2(service);
			ChildTable childTable = new ChildTable(service);
			ClassTable classTable = new ClassTable(service);
			SchoolDao schoolDao = new SchoolDao(service);

			ContactTable contactTable = new ContactTable(service);

			ParentDao parentDao = new ParentDao(service);

			TagDao tagDao = new TagDao(service);

			SubTagDao subTagDao = new SubTagDao(service);

			ChildClassTable childClassTable = new ChildClassTable(service);
			ChildParentTable childParentTable = new ChildParentTable(service);
			ChildSchoolTable childSchoolTable = new ChildSchoolTable(service);

			// These lists collect entities across every tag, child and class and are saved in bulk
			// later. The link rows, by contrast, are written one at a time as the loops meet them.
			List<ChildInfo> childList = new ArrayList<ChildInfo>();
			List<ClassInfo> classList = new ArrayList<ClassInfo>();
			List<SchoolInfo> schoolList = new ArrayList<SchoolInfo>();
			List<ContactInfo> contactList = new ArrayList<ContactInfo>();
			List<ParentInfo> parentList = new ArrayList<ParentInfo>();
			List<TagInfo> tagList = new ArrayList<TagInfo>();
			List<SubTagInfo> subTagList = new ArrayList<SubTagInfo>();

			if (errorResponse.getData() != null) {
				if (errorResponse.getData().getUser() != null) {
					UserInfo userInfo = new UserInfo();
					FamilyLoginData flData = errorResponse.getData();
					// Any existing row for this user is deleted before the insert, so logging in
					// again refreshes the record rather than adding a second one. For example,
					// user id 42 gives the where clause "user_id=42".
					if (userTable.getUsers(flData.getUser().getId()) != null) {
						String where = "user_id=" + flData.getUser().getId();
						userTable.deleteUsers(where);
					}
					userInfo.setUserId(flData.getUser().getId());
					userInfo.setUserName(flData.getUser().getName());
					userInfo.setUserNick(flData.getUser().getNick());
					userInfo.setUserPhoto(flData.getUser().getHead());
					userInfo.setUserMobile(flData.getUser().getMobile());
					userInfo.setUserSex(flData.getUser().getSex());
					userInfo.setUserBirthday(flData.getUser().getBirthday());
					userInfo.setUserMail(flData.getUser().getEmail());
					userInfo.setUser_constellation(flData.getUser()
							.getConstellation());
					userInfo.setFirstLogin(flData.getFirst_login());

					userInfo.setVerify(flData.getVerify());

					// The config block is optional. Without it the URL fields stay unset and no
					// tags are stored.
					if (flData.getConfig() != null) {

						userInfo.setFind_url(flData.getConfig().getFind_url());
						userInfo.setAbout_url(flData.getConfig()
								.getAbout_url());
						userInfo.setIntro_url(flData.getConfig()
								.getIntro_url());
						userInfo.setHelp_url(flData.getConfig().getHelp_url());
						userInfo.setFaq_url(flData.getConfig().getFaq_url());
					}

					// Everything after this, including setting the current user, depends on the
					// insert returning true. A failed insert leaves no current user and skips
					// every other table, though initFunctionTypes still runs.
					if (userTable.insertUser(userInfo)) {

						statusTable.setCurrentUserId(flData.getUser().getId());

						if (flData.getConfig() != null) {

							List<TagData> tags = flData.getConfig().getTags();

							if (tags != null) {
								// Each tag and its sub-tags are stamped with the current user and
								// the parent tag id. Both lists are saved only once the whole tag
								// list has been walked.
								for (TagData tagData : tags) {
									TagInfo tagInfo = new TagInfo();
									tagInfo.setId(tagData.getId());
									tagInfo.setName(tagData.getName());
									tagInfo.setUser_id(flData.getUser()
											.getId());
									tagList.add(tagInfo);
									List<SubTagData> subTags = tagData
											.getSub_tags();
									if (subTags != null) {
										for (SubTagData subTagata : subTags) {
											// The content value is a bit set: bit 0x1 means words,
											// 0x2 means a picture and 0x4 means a voice clip. Each
											// bit becomes a separate 0/1 field. For example,
											// content 5 (binary 101) gives need_words 1,
											// need_picture 0 and need_voice 1.
											int subTagContent = subTagata
													.getContent();
											SubTagInfo subTagInfo = new SubTagInfo();
											subTagInfo.setId(subTagata.getId());
											subTagInfo
													.setName(subTagata.getName());
											if ((subTagContent & 0x0001) != 0) {
												subTagInfo.setNeed_words(1);

											} else {
												subTagInfo.setNeed_words(0);
											}
											if ((subTagContent & 0x0002) != 0) {
												subTagInfo.setNeed_picture(1);

											} else {
												subTagInfo.setNeed_picture(0);
											}
											if ((subTagContent & 0x0004) != 0) {
												subTagInfo.setNeed_voice(1);

											} else {
												subTagInfo.setNeed_voice(0);
											}

											subTagInfo.setTag_id(tagData
													.getId());
											subTagList.add(subTagInfo);
										}
									}

								}
								// The two saves run only when the tag list was non-null. A config
								// without tags leaves the stored tags untouched.
								tagDao.saveTags(tagList);
								subTagDao.saveSubTags(subTagList);

							}

						}

						// A null or empty children list ends the method here. Tags and the user
						// row are already saved at this point.
						if (flData.getChildren() == null
								|| (flData.getChildren() != null && flData
										.getChildren().size() == 0)) {
							// No children: stop without initializing function types
							return;
						} else {
							if (flData.getChildren() != null) {

								// Each child builds one ChildInfo. Its classes, schools, teacher
								// contacts and parents are gathered along the way, and the child
								// is added to childList only after its family loop. That order
								// lets the parent relation set further down reach the stored
								// child.
								for (ChildrenData child : flData.getChildren()) {
									ChildInfo childInfo = new ChildInfo();
									childInfo.setChild_birthday(child
											.getBirthday());
									childInfo.setChild_id(child.getId());
									childInfo.setChild_logo(child.getHead());
									childInfo.setChild_name(child.getName());
									childInfo.setChild_sex(child.getSex());
									childInfo.setChild_user_id(flData.getUser()
											.getId());
									childInfo.setChild_nick(child.getNick());
									childInfo.setChild_mobile(child.getMobile());
									childInfo.setChild_height(child.getHeight());
									childInfo.setChild_weight(child.getWeight());
									childInfo.setChild_constellation(child
											.getConstellation());

									if (child.getClasses() != null) {
										for (FamilyClassData classData : child
												.getClasses()) {

											ClassInfo classInfo = new ClassInfo();

											classInfo.setClass_id(classData
													.getId());
											// A class without a school leaves class_school_id
											// unset and adds no school or child-school row.
											if(classData.getSchool()!=null){
												classInfo.setClass_school_id(classData
														.getSchool().getId());
											}
											classInfo.setClass_logo(classData
													.getLogo());
											classInfo.setClass_name(classData
													.getName());
											classList.add(classInfo);

											ChildClassInfo childClassInfo = new ChildClassInfo();
											childClassInfo.setChild_id(child
													.getId());
											childClassInfo.setClass_id(classData
													.getId());

											// The child-class link is saved at once, inside the
											// loop. The ClassInfo itself waits in classList for
											// the bulk insert.
											childClassTable
													.saveChildClass(childClassInfo);

											SchoolData sData = classData
													.getSchool();

											if (sData != null) {
												SchoolInfo sInfo = new SchoolInfo();
												sInfo.setSchool_id(sData.getId());
												sInfo.setSchool_logo(sData
														.getLogo());
												sInfo.setSchool_name(sData
														.getName());
												schoolList.add(sInfo);

												ChildSchoolInfo childSchoolInfo = new ChildSchoolInfo();
												childSchoolInfo.setChild_id(child
														.getId());
												childSchoolInfo
														.setSchool_id(sData
																.getId());
												childSchoolTable
														.saveChildSchool(childSchoolInfo);

											}

											// Each teacher of the class becomes a contact owned by
											// the logged-in user and tied to this class. The
											// school id is set only when the class has a school.
											if (classData.getTeachers() != null) {
												for (TeacherData teacherData : classData
														.getTeachers()) {
													ContactInfo contactInfo = new ContactInfo();
													contactInfo
															.setContact_user_id(flData
																	.getUser()
																	.getId());
													contactInfo
															.setContact_class_id(classData
																	.getId());
													contactInfo
															.setContact_id(teacherData
																	.getId());
													contactInfo
															.setContact_logo(teacherData
																	.getHead());
													contactInfo
															.setContact_mobile(teacherData
																	.getMobile());
													contactInfo
															.setContact_name(teacherData
																	.getName());
													if (sData != null) {
														contactInfo
																.setContact_school_id(sData
																		.getId());
													}
													contactInfo
															.setContact_type(teacherData
																	.getCourse());
													contactInfo
															.setActived(teacherData
																	.getActived());
													contactList
															.add(contactInfo);
												}
											}

										}
									}

									if (child.getFamily() != null) {
										for (FamilyData family : child
												.getFamily()) {

											ParentInfo parentInfo = new ParentInfo();

											// The family member whose id equals the logged-in
											// user's id is flagged as the current user. Every
											// other member gets 0.
											if (flData.getUser().getId() == family
													.getId()) {
												parentInfo
														.setIs_current_user(1);
											} else {
												parentInfo
														.setIs_current_user(0);
											}
											// Birthday, email and sex are filled with fixed values
											// rather than read from the family record. The tree id
											// reuses the member's own id.
											parentInfo
													.setParent_birthday("");

											parentInfo.setParent_email("");
											parentInfo.setParent_id(family
													.getId());
											parentInfo.setParent_logo(family
													.getHead());
											parentInfo.setParent_name(family
													.getName());
											parentInfo.setParent_sex(1);
											parentInfo.setParent_telephone(family
													.getMobile());
											parentInfo.setParent_tree_id(family
													.getId());
											parentInfo.setParent_type(family
													.getRelation());
											parentList.add(parentInfo);

											// The child records its relation to the logged-in
											// user. If that user is not in the child's family
											// list, child_parent_type stays unset.
											if (family.getId() == flData
													.getUser().getId()) {
												childInfo.setChild_parent_type(family.getRelation());
											}
											
											ChildParentInfo childParentInfo = new ChildParentInfo();
											childParentInfo.setChild_id(child.getId());
											childParentInfo.setParent_id(family.getId());
											childParentTable.saveChildParent(childParentInfo);
										}

									}
									childList.add(childInfo);

								}

							}

							// The bulk saves run once, after all children are processed. An
							// exception thrown earlier leaves the link rows already written but
							// none of these entities.
							childTable.insertChildren(childList);
							classTable.insertClasses(classList);
							parentDao.saveParents(parentList);
							contactTable.insertContacts(contactList);
							schoolDao.saveSchools(schoolList);

						}
					}

				}
			}
		}
		initFunctionTypes(service);
	}

	/**
	 * A reply with children, or with no user or data, falls through to the final callback with
	 * code 0. A reply without children instead reports its code and then opens ContactAdminDialog.
	 */
	public void navigateAfterLogin(int statusCode, Header[] headers,
			String response, LoginResponseData errorResponse) {
		if (errorResponse != null && errorResponse.getErr_code() == 0) {

			if (errorResponse.getData() != null) {
				if (errorResponse.getData().getUser() != null) {
					FamilyLoginData flData = errorResponse.getData();

					if (flData.getChildren() == null
							|| (flData.getChildren() != null && flData
									.getChildren().size() == 0)) {
						Intent intent = new Intent();
						intent.setClass(service, ContactAdminDialog.class);
						// Starting an activity from a Context that is not an Activity requires
						// FLAG_ACTIVITY_NEW_TASK.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						// The callback is sent before the dialog starts, and the return stops the
						// final callback below from firing a second time.
						service.executeCallback(1000,
								errorResponse.getErr_code());

						service.startActivity(intent);
						return;

					}

				}

			}

		} else {
			// A non-zero err_code shows the server's message. A null reply shows nothing and is
			// reported as 1008 below.
			if (errorResponse != null) {
				Toast.makeText(service, errorResponse.getErr_msg(),
						Toast.LENGTH_LONG).show();
			}
		}

		// Request id 1000 carries the result. It is the reply's err_code when there is a reply and
		// 1008 when there is none, the same code handleLoginFailure uses for a missing body.
		service.executeCallback(1000,
				errorResponse != null ? errorResponse.getErr_code() : 1008);
	}

	public void handleLoginFailure(int statusCode, Header[] headers,
			Throwable throwable, String response,
			LoginResponseData errorResponse) {

		// A null body gives the generic login_failed text and code 1008. A parsed body gives the
		// server message and -1. A body that did not parse is reported like a null body.
		if (response == null || errorResponse == null) {
			Toast.makeText(service,
					service.getResources().getString(R.string.login_failed),
					Toast.LENGTH_LONG).show();
			service.executeCallback(1000, 1008);
			
		} else if (errorResponse != null) {
			Toast.makeText(service, errorResponse.getErr_msg(),
					Toast.LENGTH_LONG).show();
			service.executeCallback(1000, -1);
			
		}

	}

	/**
	 * Success and failure bodies are parsed the same way into LoginResponseData, whatever
	 * isFailure says.
	 */
	protected LoginResponseData parseLoginResponse(String rawJsonData,
			boolean isFailure) {
		return JSON.parseObject(rawJsonData, LoginResponseData.class);
	}

	/**
	 * Seeds the function-type tables only when the query returns a cursor with no rows. A null
	 * cursor or any existing row leaves them untouched. Top-level types are numbered by their
	 * index in type_array, and each one's sub-type names come from the matching entry in
	 * sub_functions. For example, index 1 stores the names from type_message_array, all tagged
	 * with function 1.
	 */
	private void initFunctionTypes(Context context) {
		FunctionsTypeTable functionsTypeTable = new FunctionsTypeTable(context);
		SubFunctionsTypeDao subFunctionsTypeDao = new SubFunctionsTypeDao(
				context);
		Cursor cursor = functionsTypeTable.queryFunctionsType(null);
		// The cursor is closed in both branches, before the seeding here and in the else branch
		// when rows already exist.
		if (cursor != null && cursor.getCount() <= 0) {
			cursor.close();
			Resources res = context.getResources();
			String[] functions = res.getStringArray(R.array.type_array);
			// Must have at least as many entries as type_array, since sub_functions[i] is read for
			// every index of type_array.
			int[] sub_functions = { R.array.type_login_array,
					R.array.type_message_array, R.array.type_contacts_array,
					R.array.type_app_box_array, R.array.type_tree_house_array,
					R.array.type_class_zone_array,
					R.array.type_discovery_array, R.array.type_me_array,
					R.array.type_others_array };
			ArrayList<FunctionsTypeData> functionDataList = new ArrayList<FunctionsTypeData>();
			for (int i = 0; i < functions.length; i++) {
				String function = functions[i];
				FunctionsTypeData functionsTypeData = new FunctionsTypeData();
				functionsTypeData.setFunction(i);
				functionsTypeData.setName(function);
				functionDataList.add(functionsTypeData);
				String[] sub_function = res.getStringArray(sub_functions[i]);
				ArrayList<SubFunctionsTypeData> subFunctionDataList = new ArrayList<SubFunctionsTypeData>();
				for (String function_name : sub_function) {
					SubFunctionsTypeData subTypeData = new SubFunctionsTypeData();
					subTypeData.setFunction(i);
					subTypeData.setName(function_name);
					subFunctionDataList.add(subTypeData);
				}
				// Sub-types are inserted once per function, inside the loop. The top-level list is
				// inserted a single time after the loop finishes.
				subFunctionsTypeDao.insertSubFunctionsTypes(subFunctionDataList);

			}
			functionsTypeTable.insertFunctionsTypes(functionDataList);
		} else {
			if (cursor != null) {
				cursor.close();
			}

		}

	}

	/**
	 * Sends every failure, including a body that did not parse, to handleLoginFailure.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			String rawJsonData, LoginResponseData errorResponse) {
		handleLoginFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
		
	}

	/**
	 * Stores the login data. Reporting the result and navigating happen separately, in
	 * onSuccessCallback.
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
			LoginResponseData response) {
		saveLoginData(statusCode, headers, rawJsonResponse, response);
	}

	/**
	 * Sends the reporting and navigation step to navigateAfterLogin with the same parsed reply.
	 */
	@Override
	public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse,
			LoginResponseData response) {
		navigateAfterLogin(statusCode, headers, rawJsonResponse, response);
	}

	/**
	 * The superclass gets its parsed reply here, and it is then passed to the success and failure
	 * handlers.
	 */
	@Override
	protected LoginResponseData parseResponse(String rawJsonData, boolean isFailure) {
		return parseLoginResponse(rawJsonData, isFailure);
	}

}
