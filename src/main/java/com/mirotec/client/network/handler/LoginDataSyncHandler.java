/*
 * Takes the login reply parsed into LoginResponseData and, when err_code is 0, replaces the stored
 * row of the signed-in user, then copies each school with its classes, students, parents,
 * colleagues and notice groups into the local tables. handleSuccess walks the nested reply once
 * and gathers flat rows into the instance lists. Each list is written with one bulk insert only
 * after all schools are walked, and class-student and student-parent links are kept as separate
 * link rows. Result codes go to the ApiCallback when one was given, and otherwise to the service
 * by id.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;
import android.util.Log;

import com.mirotec.client.database.dao.ClassStudentTable;
import com.mirotec.client.database.dao.ClassTable;
import com.mirotec.client.database.dao.ColleagueTable;
import com.mirotec.client.database.dao.NoticeGroupMembersTable;
import com.mirotec.client.database.dao.NoticeGroupTable;
import com.mirotec.client.database.dao.ParentTable;
import com.mirotec.client.database.dao.SchoolTable;
import com.mirotec.client.database.dao.StatusDao;
import com.mirotec.client.database.dao.StudentDao;
import com.mirotec.client.database.dao.StudentParentDao;
import com.mirotec.client.database.dao.UserTable2;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.ClassData;
import com.mirotec.client.framework.object.DataData;
import com.mirotec.client.framework.object.FamilyData;
import com.mirotec.client.framework.object.ManagerClassData;
import com.mirotec.client.framework.object.NoticeGroupData;
import com.mirotec.client.framework.object.NoticeGroupMember;
import com.mirotec.client.framework.object.NoticeGroupsInfo;
import com.mirotec.client.framework.object.NoticeGroupsMembersInfo;
import com.mirotec.client.framework.object.SchoolData;
import com.mirotec.client.framework.object.StudentData;
import com.mirotec.client.framework.object.TeacherData;
import com.mirotec.client.framework.object.response.LoginResponseData;
import com.mirotec.client.framework.object.teacher.ClassInfo;
import com.mirotec.client.framework.object.teacher.ClassStudentInfo;
import com.mirotec.client.framework.object.teacher.ColleagueInfo;
import com.mirotec.client.framework.object.teacher.ParentInfo;
import com.mirotec.client.framework.object.teacher.SchoolInfo;
import com.mirotec.client.framework.object.teacher.StudentInfo;
import com.mirotec.client.framework.object.teacher.StudentParentInfo;
import com.mirotec.client.framework.object.teacher.UserInfo;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.network.callback.ApiCallback;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;

public class LoginDataSyncHandler extends BaseJsonHttpResponseHandler{

	private CommunicationService service;
	/**
	 * These are row buffers filled during the school walk in handleSuccess. Nothing in them
	 * reaches the database until the whole walk has ended.
	 */
	private List<StudentInfo> studentList = new ArrayList<StudentInfo>();
	private List<SchoolInfo> schoolList = new ArrayList<SchoolInfo>();
	private List<ClassInfo> classList = new ArrayList<ClassInfo>();
	private List<ColleagueInfo> colleagueList = new ArrayList<ColleagueInfo>();
	private List<ParentInfo> parentList = new ArrayList<ParentInfo>();
	private List<NoticeGroupsInfo> noticeGroupList = new ArrayList<NoticeGroupsInfo>();
	private List<NoticeGroupsMembersInfo> noticeGroupMemberList = new ArrayList<NoticeGroupsMembersInfo>();
	private List<ClassStudentInfo> classStudentList = new ArrayList<ClassStudentInfo>();
	private List<StudentParentInfo> studentParentList = new ArrayList<StudentParentInfo>();
	private static final String LOG_TAG = LoginDataSyncHandler.class.getSimpleName();
	/**
	 * These hold values read from the user row that is about to be deleted, so they outlive the
	 * delete. verify is put back on the new row, and the five URLs are used only when the reply
	 * has no config.
	 */
	private String verify;
	private String find_url;
	private String about_url;
	private String intro_url;
	private String help_url;
	private String faq_url;
	/**
	 * An optional listener. When it is set, it receives every result code in place of
	 * service.executeCallback.
	 */
	private ApiCallback callback = null;
    
	/**
	 * Without a listener, results go to the service under id 1005, or 1029 when a failure has no
	 * usable reply.
	 */
	public LoginDataSyncHandler(CommunicationService svc)
	{
		super(svc);
		this.service = svc;
	}
	
    public LoginDataSyncHandler(CommunicationService svc, ApiCallback c) {
        super(svc);
        this.service = svc;
        callback = c;
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        // The cast relies on parseResponse producing LoginResponseData, so each typed method below
        // receives that type.
        handleSuccess(statusCode, headers, rawJsonResponse, (LoginResponseData) response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
        handleSuccessCallback(statusCode, headers, rawJsonResponse, (LoginResponseData) response);
    }
	
	public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, LoginResponseData response){
		// Data is stored only when err_code is 0 and data holds a user. The table helpers are all
		// built from the service up front, but the school-related ones are used only after the new
		// user row is written.
		if(response.getErr_code() == 0){
			ColleagueTable colleagueTable = new ColleagueTable(service);
			SchoolTable schoolTable = new SchoolTable(service);
			UserTable2 userTable = new UserTable2(service);
			ClassTable classTable = new ClassTable(service);
			StudentDao studentTable = new StudentDao(service);
			ParentTable parentTable = new ParentTable(service);
			StatusDao statusTable = new StatusDao(service);
			ClassStudentTable classStudentTable = new ClassStudentTable(service);
			StudentParentDao studentParentTable = new StudentParentDao(service);
			NoticeGroupTable groupTable = new NoticeGroupTable(service);
			NoticeGroupMembersTable groupMemberTable = new NoticeGroupMembersTable(service);
			if((response.getData() != null) && (response.getData().getUser() != null)) {
				UserInfo user = new UserInfo();
				DataData data = response.getData();
				// Looks up any stored row for this user id, so that its locally kept values can be
				// read before that row is removed. A null result skips the delete.
				List<UserInfo> userListInfo = userTable.queryUserById(data.getUser().getId());
				Log.w(LOG_TAG, "delete user userListInfo = " + userListInfo);
				if(userListInfo != null) {
					// The delete clause is built by concatenating the id; for an id of 42 it reads
					// user_id=42.
					String where = "user_id=" + data.getUser().getId();
					Log.w(LOG_TAG, "delete user where = " + where);
					// Only the first matching row is read, and the copied values are restored onto
					// the new row built below.
					verify = userListInfo.get(0).getVerify();
					find_url = userListInfo.get(0).getFind_url();
					about_url = userListInfo.get(0).getAbout_url();
					intro_url = userListInfo.get(0).getIntro_url();
					help_url = userListInfo.get(0).getHelp_url();
					faq_url = userListInfo.get(0).getFaq_url();
					
					// This runs before insertUser below, so the new row takes the place of the old
					// one rather than sitting beside it.
					boolean result = userTable.deleteUser(where);
					Log.w(LOG_TAG, "delete user result = " + result);
				}
				user.setUserId(data.getUser().getId());
				user.setUserName(data.getUser().getName());
				user.setUserNick(data.getUser().getNick());
				user.setUserMobile(data.getUser().getMobile());
				user.setFirstLogin(0);
				user.setUserPhoto(response.getData().getUser().getHead());
				user.setUserSex(response.getData().getUser().getSex());
				// verify never comes from the reply. It is the value saved from the deleted row,
				// or whatever the field already holds when no row was found.
				user.setVerify(verify);
				user.setUserBirthday(response.getData().getUser().getBirthday());
				user.setUserMail(response.getData().getUser().getEmail());
				// A reply with config sets all five URLs afresh. Without config, the URLs saved
				// from the old row are put back, so the links seen earlier are kept.
				if(data.getConfig() != null) {
					user.setFind_url(data.getConfig().getFind_url());
					user.setAbout_url(data.getConfig().getAbout_url());
					user.setIntro_url(data.getConfig().getIntro_url());
					user.setHelp_url(data.getConfig().getHelp_url());
					user.setFaq_url(data.getConfig().getFaq_url());
				} else {
					user.setFind_url(find_url);
					user.setAbout_url(about_url);
					user.setIntro_url(intro_url);
					user.setHelp_url(help_url);
					user.setFaq_url(faq_url);
				}
				// Everything after this depends on the user row being written. If the insert
				// fails, the current user is not saved and no school data is stored.
				if(userTable.insertUser(user)) {
					statusTable.saveCurrentUser(data.getUser().getId());
					if((response.getData().getSchools() != null)){
						// Each school yields one school row and then, in this order, its charged
						// classes, its managed classes, its teachers and its notice groups. Every
						// row carries the signed-in user's id.
						for(int i = 0; i < response.getData().getSchools().size() ; i ++){
							SchoolInfo school = new SchoolInfo();
							SchoolData schoolData = response.getData().getSchools().get(i);
							school.setSchoolId(schoolData.getId());
							school.setSchoolLogo(schoolData.getLogo());
							school.setSchoolName(schoolData.getName());
							school.setSchoolUserId(response.getData().getUser().getId());
							school.setUrl(schoolData.getUrl());
							
							List<ManagerClassData> managedClassList = schoolData.getManaged_classes();
							
							// is_educate_teacher is 1 when either class list is non-empty. For
							// example, no classes but two managed classes still gives 1, and both
							// lists null or empty gives 0.
							if( ((schoolData.getClasses() != null) && (schoolData.getClasses().size() != 0)) ||
							    ((managedClassList != null) && (managedClassList.size() != 0))) {
							    school.setIs_educate_teacher(1);
							} else {
							    school.setIs_educate_teacher(0);
							}
							
							schoolList.add(school);
							
							// ids of classes already added for this school
							Set<Integer> classFilterList = new HashSet<Integer>();
							
							// Classes from getClasses are stored with IsCharger 1 and a course
							// type. Their ids enter the filter first, so they take precedence over
							// a managed class with the same id.
							if(schoolData.getClasses() != null) {
								for(int j = 0; j < schoolData.getClasses().size() ; j ++){
									ClassInfo classInfo = new ClassInfo();
									ClassData classData = schoolData.getClasses().get(j);
									classFilterList.add(classData.getId());
									Log.w(LOG_TAG, "class name result = " + classData.getName());
									classInfo.setClassId(classData.getId());
									classInfo.setClassLogo(classData.getLogo());
									classInfo.setClassName(classData.getName());
									classInfo.setGrade(classData.getGrade());
									classInfo.setClassSchoolId(schoolData.getId());
									classInfo.setClassType(classData.getCourse());
									classInfo.setClassUserId(response.getData().getUser().getId());
									// Every class row, charged or managed, gets -1 for
									// IsKinderGarten.
									classInfo.setIsKinderGarten(-1);
									classInfo.setIsCharger(1);
									classList.add(classInfo);
									Logger.getInstance().info("IsCharger = 1, school=" + school.getSchoolName() + " class=" + classInfo.getClassName());
									
									// A student listed in two classes yields two student rows and
									// two class-student link rows. Students are not merged across
									// classes; only the link row records the class.
									if(classData.getStudents() != null){
										for(int k = 0; k < classData.getStudents().size() ; k ++){
											StudentInfo student = new StudentInfo();
											StudentData studentData = classData.getStudents().get(k);
											student.setStudentId(studentData.getId());
											student.setStudentLogo(studentData.getHead());
											student.setStudentName(studentData.getName());
											student.setStudentSchoolId(schoolData.getId());
											student.setStudentSex(studentData.getSex());
											student.setStudentUserId(response.getData().getUser().getId());
											student.setActived(studentData.getActived());
											studentList.add(student);
											
											ClassStudentInfo classStudent = new ClassStudentInfo();
											classStudent.setClass_id(classData.getId());
											classStudent.setStudent_id(studentData.getId());
											classStudentList.add(classStudent);
											
											// Each family member likewise gives one parent row and
											// one student-parent link row, so a parent of two
											// students appears twice in parentList.
											if(studentData.getFamily() != null) {
												for(int l = 0; l < studentData.getFamily().size() ; l ++){
													ParentInfo parent = new ParentInfo();
													FamilyData familyData = studentData.getFamily().get(l);
													parent.setParentId(familyData.getId());
													parent.setParentLogo(familyData.getHead());
													parent.setParentName(familyData.getName());
													parent.setParentTelephone(familyData.getMobile());
													parent.setParentType(familyData.getRelation());
													parent.setParentUserId(response.getData().getUser().getId());
													parent.setActived(familyData.getActived());
													parentList.add(parent);
													
													StudentParentInfo studentParent = new StudentParentInfo();
													studentParent.setParent_id(familyData.getId());
													studentParent.setStudent_id(studentData.getId());
													studentParentList.add(studentParent);
												}
											}
										}
									}
								}
							}
							
							// Managed classes add rows only for ids not seen yet. If classes holds
							// ids 5 and 7 and managed classes holds 7 and 9, only 9 is added here,
							// with IsCharger 0 and no course type. A repeated id within the
							// managed list is skipped too.
							if(managedClassList != null) {
							    for(int j = 0; j < managedClassList.size() ; j ++){
	                                ClassInfo classInfo = new ClassInfo();
	                                ManagerClassData classData = managedClassList.get(j);
	                                if(!classFilterList.contains(classData.getId())) {
    	                                classFilterList.add(classData.getId());
    	                                Log.w(LOG_TAG, "class name result = " + classData.getName());
    	                                classInfo.setClassId(classData.getId());
    	                                classInfo.setClassName(classData.getName());
    	                                classInfo.setClassSchoolId(schoolData.getId());
    	                                classInfo.setClassUserId(response.getData().getUser().getId());  
    	                                classInfo.setIsKinderGarten(-1);
    	                                classInfo.setIsCharger(0);
    	                                classInfo.setClassLogo(classData.getLogo());
    	                                classInfo.setGrade(classData.getGrade());
    	                                classList.add(classInfo);
    	                                Logger.getInstance().info("IsCharger = 0, school=" + school.getSchoolName() + " class=" + classInfo.getClassName());
        								// The students and families of a managed class are
        								// flattened the same way as for charged classes, but only
        								// when the class itself was new. A skipped duplicate class
        								// also skips its students.
        								List<StudentData> stuList = classData.getStudents();
        								if(stuList != null){
        									for(int k = 0; k < stuList.size() ; k ++){
        										StudentInfo student = new StudentInfo();
        										StudentData studentData = stuList.get(k);
        										student.setStudentId(studentData.getId());
        										student.setStudentLogo(studentData.getHead());
        										student.setStudentName(studentData.getName());
        										student.setStudentSchoolId(schoolData.getId());
        										student.setStudentSex(studentData.getSex());
        										student.setStudentUserId(response.getData().getUser().getId());
        										student.setActived(studentData.getActived());
        										studentList.add(student);
        										
        										ClassStudentInfo classStudent = new ClassStudentInfo();
        										classStudent.setClass_id(classData.getId());
        										classStudent.setStudent_id(studentData.getId());
        										classStudentList.add(classStudent);
        										
        										if(studentData.getFamily() != null) {
        											for(int l = 0; l < studentData.getFamily().size() ; l ++){
        												ParentInfo parent = new ParentInfo();
        												FamilyData familyData = studentData.getFamily().get(l);
        												parent.setParentId(familyData.getId());
        												parent.setParentLogo(familyData.getHead());
        												parent.setParentName(familyData.getName());
        												parent.setParentTelephone(familyData.getMobile());
        												parent.setParentType(familyData.getRelation());
        												parent.setParentUserId(response.getData().getUser().getId());
        												parent.setActived(familyData.getActived());
        												parentList.add(parent);
        												
        												StudentParentInfo studentParent = new StudentParentInfo();
        												studentParent.setParent_id(familyData.getId());
        												studentParent.setStudent_id(studentData.getId());
        												studentParentList.add(studentParent);
        											}
        										}
        									}
        								}
	                                }
                                }
							}
							
							if(schoolData.getTeachers() != null){
								// Each teacher becomes one colleague row tied to this school's id,
								// so a teacher listed under two schools gives two rows.
								for(int k = 0; k < schoolData.getTeachers().size() ; k ++){
									ColleagueInfo colleague = new ColleagueInfo();
									TeacherData colleagueData = schoolData.getTeachers().get(k);
									colleague.setcolleagueDuty(colleagueData.getTitle());
									colleague.setcolleagueId(colleagueData.getId());
									colleague.setcolleagueLogo(colleagueData.getHead());
									colleague.setcolleagueName(colleagueData.getName());
									colleague.setColleague_school_id(schoolData.getId());
									colleague.setcolleagueTelephone(colleagueData.getMobile());
									colleague.setcolleagueUserId(response.getData().getUser().getId());
									colleague.setActived(colleagueData.getActived());
									colleagueList.add(colleague);
								}
							}
							
							List<NoticeGroupData> groupList = schoolData.getGroups();
							// A group with no teachers is still stored, with an empty member
							// string.
							if(groupList != null && !groupList.isEmpty()) {
								for(NoticeGroupData groupData : groupList) {
									NoticeGroupsInfo groupInfo = new NoticeGroupsInfo();
									groupInfo.setUserId(response.getData().getUser().getId());
									groupInfo.setGroupId(groupData.getId());
									groupInfo.setSchoolId(schoolData.getId());
									groupInfo.setName(groupData.getName());
									groupInfo.setLogo(groupData.getLogo());
									groupInfo.setOrgid(groupData.getOrgId());
									groupInfo.setNum(groupData.getNum());
									groupInfo.setLogoUrl(groupData.getLogoUrl());
									groupInfo.setCanNotice(groupData.getCan_notice());
									
									// comma-separated ids of the group's members
									String memberId = "";
									
									// Each teacher both extends the member id string and gets a
									// full member row. For members with ids 3, 8 and 12, the
									// string becomes 3,8,12.
									List<NoticeGroupMember> teacherList = groupData.getTeachers();
									if(teacherList != null && !teacherList.isEmpty()) {
										for(NoticeGroupMember member : teacherList) {
											NoticeGroupsMembersInfo memberInfo = new NoticeGroupsMembersInfo();
											if(memberId.equals("")) {
												memberId = memberId + member.getId();
											} else {
												memberId = memberId + "," + member.getId();
											}
											
											memberInfo.setUserId(response.getData().getUser().getId());
											memberInfo.setGroupId(groupData.getId());
											memberInfo.setSchoolId(schoolData.getId());
											memberInfo.setMemberId(member.getId());
											memberInfo.setName(member.getName());
											memberInfo.setHead(member.getHead());
											memberInfo.setSex(member.getSex());
											memberInfo.setMobile(member.getMobile());
											memberInfo.setLabel(member.getLabel());
											memberInfo.setActived(member.getActived());
											
											noticeGroupMemberList.add(memberInfo);
										}
									}
									
									groupInfo.setMembers(memberId);
									noticeGroupList.add(groupInfo);
								}
							}
						}
						// These run only after every school is walked, in this order: schools,
						// colleagues, classes, students, parents, groups, group members, then the
						// two link tables. If the reply has no schools list, none of them run.
						schoolTable.insertSchools(schoolList);
						colleagueTable.insertColleagues(colleagueList);
						classTable.insertClasses(classList);
						studentTable.insertStudents(studentList);
						parentTable.insertParents(parentList);
						
						groupTable.insertNoticeGroups(noticeGroupList);
						groupMemberTable.insertNoticeGroupMembers(noticeGroupMemberList);
						
						classStudentTable.insertClassStudents(classStudentList);
						studentParentTable.insertStudentParents(studentParentList);
					}
				}
			}
		}
	}
	
    /**
     * Reports the server err_code, zero included, to the listener if one is set, or else to the
     * service under 1005.
     */
    public void handleSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, LoginResponseData response){
        
        if (null != callback) {
            // The listener gets only the code, not the parsed data; that data is read solely by
            // handleSuccess.
            callback.onRelatedInfoResult(response.getErr_code());
        } else {
            service.executeCallback(1005, response.getErr_code());
        }

    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers,
            Throwable throwable, String rawJsonData, Object response) {
        // The same cast as on success. A null response passes through unchanged and is handled
        // below.
        handleFailure(statusCode, headers, throwable, rawJsonData, (LoginResponseData) response);
    }

    public void handleFailure(int statusCode, Header[] headers,
            Throwable throwable, String rawJsonData, LoginResponseData response) {
        // A null body means no server reply was read, and a body that did not parse is treated
        // the same way. Toast the server message if a parsed response has one, else the
        // network-unavailable text. Then report 1008 to the listener, or to the service under
        // id 1029 rather than 1005. A body that parsed reports its err_code exactly as on success.
        if(null == rawJsonData || null == response){
            if(null != response && !TextUtils.isEmpty(response.getErr_msg())){
                ToastHelper.showToast(service, response.getErr_msg());
            } else {
                ToastHelper.showToast(service, service.getResources()
                    .getString(R.string.network_not_avaliable));
            }

            if (null != callback) {
                
                callback.onRelatedInfoResult(1008);
            } else {
                service.executeCallback(1029, 1008);
            }

        }else if(null != response){
            // explicitly return the error code
            if (null != callback) {
                callback.onRelatedInfoResult(response.getErr_code());
            } else {
                service.executeCallback(1005, response.getErr_code());
            }
        }
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseLoginResponse(rawJsonData, isFailure);
    }

    protected LoginResponseData parseLoginResponse(String rawJsonData, boolean isFailure) {
        // isFailure is not consulted, so a failure body is mapped onto LoginResponseData the same
        // way as a successful one.
        return JSON.parseObject(rawJsonData, LoginResponseData.class);
    }
}
