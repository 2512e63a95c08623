/*
 * Turns a login reply into local database rows. onSuccess runs saveLoginData, which replaces the
 * stored user and marks them as the current user. When the user has schools, it flattens each
 * school's classes, managed classes, students, families, teachers and notice groups into the field
 * lists, then writes each list with one insert call. Unless it returned early because there are no
 * schools, it then seeds the function-type tables from string-array resources if they are empty.
 * onSuccessCallback runs navigateAfterLogin, which fires callback 1000 and opens
 * ContactAdminDialog for a user without schools. onFailure fires 1000 with 1008 or -1.
 * parseResponse cleans and parses the raw JSON for both paths.
 */
package com.mirotec.client.network.handler;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.mirotec.client.database.dao.ClassStudentTable;
import com.mirotec.client.database.dao.ClassTable;
import com.mirotec.client.database.dao.ColleagueTable;
import com.mirotec.client.database.dao.FunctionsTypeTable;
import com.mirotec.client.database.dao.NoticeGroupMembersTable;
import com.mirotec.client.database.dao.NoticeGroupTable;
import com.mirotec.client.database.dao.ParentTable;
import com.mirotec.client.database.dao.SchoolTable;
import com.mirotec.client.database.dao.StatusDao;
import com.mirotec.client.database.dao.StudentDao;
import com.mirotec.client.database.dao.StudentParentDao;
import com.mirotec.client.database.dao.SubFunctionsTypeDao;
import com.mirotec.client.database.dao.UserTable2;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.ClassData;
import com.mirotec.client.framework.object.DataData;
import com.mirotec.client.framework.object.FamilyData;
import com.mirotec.client.framework.object.FunctionsTypeData;
import com.mirotec.client.framework.object.ManagerClassData;
import com.mirotec.client.framework.object.NoticeGroupData;
import com.mirotec.client.framework.object.NoticeGroupMember;
import com.mirotec.client.framework.object.NoticeGroupsInfo;
import com.mirotec.client.framework.object.NoticeGroupsMembersInfo;
import com.mirotec.client.framework.object.SchoolData;
import com.mirotec.client.framework.object.StudentData;
import com.mirotec.client.framework.object.SubFunctionsTypeData;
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
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.widget.ContactAdminDialog;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;

public class LoginDataHandler extends BaseJsonHttpResponseHandler<LoginResponseData>
{
    private static final String tag = LoginDataHandler.class.getSimpleName();
    
    /**
     * Rows collected while walking the reply and written by a single insert call per list. A
     * student appears once for each class they are reached through.
     */
    private List<StudentInfo> studentList = new ArrayList<StudentInfo>();
    
    private List<SchoolInfo> schoolList = new ArrayList<SchoolInfo>();
    
    private List<ClassInfo> classList = new ArrayList<ClassInfo>();
    
    private List<ColleagueInfo> colleagueList = new ArrayList<ColleagueInfo>();
    
    /**
     * A parent appears once for each child whose family lists them, so a parent of two children is
     * added twice.
     */
    private List<ParentInfo> parentList = new ArrayList<ParentInfo>();
    
    /**
     * Notice groups from every school, each holding its teacher ids as a comma-separated string in
     * members.
     */
    private List<NoticeGroupsInfo> noticeGroupList = new ArrayList<NoticeGroupsInfo>();
    
    /**
     * One row per teacher per notice group, carrying the group and school ids.
     */
    private List<NoticeGroupsMembersInfo> noticeGroupMemberList = new ArrayList<NoticeGroupsMembersInfo>();

    private CommunicationService communicationService;
    
    /**
     * Links from classes to students. They are built alongside the entity lists, so every pairing
     * is kept even when a student is repeated.
     */
    private List<ClassStudentInfo> classStudentList = new ArrayList<ClassStudentInfo>();
    
    /**
     * Links from students to parents, one per family entry of each student visit.
     */
    private List<StudentParentInfo> studentParentList = new ArrayList<StudentParentInfo>();
	
	public LoginDataHandler(CommunicationService communicationService)
    {
        super(communicationService);
        this.communicationService = communicationService;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, LoginResponseData response)
    {
    	saveLoginData(statusCode, headers, rawJsonResponse, response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, LoginResponseData errorResponse)
    {
    	handleLoginFailure(statusCode,headers,throwable,rawJsonData,errorResponse);
    }

    @Override
    protected LoginResponseData parseResponse(String rawJsonData, boolean isFailure)
    {
        return parseLoginResponse(rawJsonData,isFailure);
    }
    
    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String rawJsonResponse, LoginResponseData response) {
    	navigateAfterLogin(statusCode, headers, rawJsonResponse, response);
    }
    
    public void saveLoginData(int statusCode, Header[] headers, String rawJsonResponse, LoginResponseData response) {
    	Log.w(tag, "Loop start");
        // A null reply counts as 1008, so the database work below runs only for an explicit
        // err_code of 0. This also guarantees that response is non-null inside the block.
        int err_code = response != null ? response.getErr_code() : 1008;
        if (err_code == 0)
        {
            // All tables are opened up front, though most are used only when the user row is
            // inserted and schools are present.
            ColleagueTable colleagueTable = new ColleagueTable(communicationService);
            SchoolTable schoolTable = new SchoolTable(communicationService);
            UserTable2 userTable = new UserTable2(communicationService);
            ClassTable classTable = new ClassTable(communicationService);
            StudentDao studentTable = new StudentDao(communicationService);
            ParentTable parentTable = new ParentTable(communicationService);
            StatusDao statusDao = new StatusDao(communicationService);
            ClassStudentTable classStudentTable = new ClassStudentTable(communicationService);
            StudentParentDao studentParentDao = new StudentParentDao(communicationService);
            NoticeGroupTable noticeGroupTable = new NoticeGroupTable(communicationService);
            NoticeGroupMembersTable noticeGroupMembersTable = new NoticeGroupMembersTable(communicationService);
            // Without data or a user object nothing is stored, and control falls through to
            // initFunctionTypes at the end.
            if (response.getData() != null && response.getData().getUser() != null)
            {
                UserInfo userInfo = new UserInfo();
                DataData loginInfo = response.getData();
                // Any existing row for this user id is deleted first, so the insert below stores a
                // fresh copy rather than a second row.
                if (userTable.queryUserById(loginInfo.getUser().getId()) != null)
                {
                    String where = "user_id=" + loginInfo.getUser().getId();
                    userTable.deleteUser(where);
                }
                // Most user fields come from the reply's user object; firstLogin and verify come
                // from the reply data itself.
                userInfo.setUserId(loginInfo.getUser().getId());
                userInfo.setUserName(loginInfo.getUser().getName());
                userInfo.setUserNick(loginInfo.getUser().getNick());
                userInfo.setUserMobile(loginInfo.getUser().getMobile());
                userInfo.setFirstLogin(loginInfo.getFirstLogin());
                userInfo.setUserPhoto(response.getData().getUser().getHead());
                userInfo.setUserSex(response.getData().getUser().getSex());
                userInfo.setVerify(response.getData().getVerify());
                userInfo.setUserBirthday(response.getData().getUser().getBirthday());
                userInfo.setUser_constellation(loginInfo.getUser().getConstellation());
                userInfo.setUserMail(response.getData().getUser().getEmail());
                // The five URL fields stay unset when the reply has no config.
                if (loginInfo.getConfig() != null)
                {
                    userInfo.setFind_url(loginInfo.getConfig().getFind_url());
                    userInfo.setAbout_url(loginInfo.getConfig().getAbout_url());
                    userInfo.setIntro_url(loginInfo.getConfig().getIntro_url());
                    userInfo.setHelp_url(loginInfo.getConfig().getHelp_url());
                    userInfo.setFaq_url(loginInfo.getConfig().getFaq_url());
                }
                // The current user is recorded and schools are processed only if the user row was
                // inserted. A failed insert skips straight to initFunctionTypes.
                if (userTable.insertUser(userInfo))
                {
                    statusDao.saveCurrentUser(loginInfo.getUser().getId());
                    List<SchoolData> schoolDataList = response.getData().getSchools();
                    // A user with no schools returns here. The user row and current user stay
                    // saved, but the Loop end log and initFunctionTypes are skipped, so function
                    // types are not seeded on this path.
                    if (schoolDataList == null || (schoolDataList != null && schoolDataList.size() == 0))
                    {
                        return;
                    }
                    if (schoolDataList != null && !schoolDataList.isEmpty())
                    {
                        // Schools are walked in reply order. Each adds one SchoolInfo, then its
                        // classes, managed classes, teachers and notice groups.
                        for (int schoolIndex = 0; schoolIndex < schoolDataList.size(); schoolIndex++)
                        {
                            SchoolInfo schoolInfo = new SchoolInfo();
                            SchoolData schoolData = schoolDataList.get(schoolIndex);
                            schoolInfo.setSchoolId(schoolData.getId());
                            schoolInfo.setSchoolLogo(schoolData.getLogo());
                            schoolInfo.setSchoolName(schoolData.getName());
                            // Every school, class, student, parent, colleague, notice-group and
                            // member row carries the logged-in user id.
                            schoolInfo.setSchoolUserId(response.getData().getUser().getId());
                            schoolInfo.setUrl(schoolData.getUrl());
                            
                            List<ClassData> classDataList = schoolData.getClasses();
                            List<ManagerClassData> managerClassList = schoolData.getManaged_classes();
                            // The school is marked 1 when the user has at least one class or
                            // managed class there, and 0 otherwise. For example, no classes and
                            // one managed class gives 1; both lists null or empty gives 0.
                            if ((classDataList != null && classDataList.size() != 0) || (managerClassList != null && managerClassList.size() != 0))
                            {
                                schoolInfo.setIs_educate_teacher(1);
                            }
                            else
                            {
                                schoolInfo.setIs_educate_teacher(0);
                            }
                            
                            schoolList.add(schoolInfo);
                            
                            // The set is rebuilt for each school, so duplicates are only removed
                            // between the two lists of the same school.
                            Set<Integer> classSet = new HashSet<Integer>();//classData and ManagerClassData, without duplicated data!!
                            if (classDataList != null)
                            {
                                for (int classIndex = 0; classIndex < classDataList.size(); classIndex++)
                                {
                                    ClassInfo classInfo = new ClassInfo();
                                    ClassData classData = classDataList.get(classIndex);
                                    classSet.add(classData.getId());//add in the class itself, to avoid duplicated.
                                    classInfo.setClassId(classData.getId());
                                    classInfo.setClassLogo(classData.getLogo());
                                    classInfo.setClassName(classData.getName());
                                    classInfo.setGrade(classData.getGrade());
                                    classInfo.setClassSchoolId(schoolData.getId());
                                    classInfo.setClassType(classData.getCourse());
                                    classInfo.setClassUserId(loginInfo.getUser().getId());
                                    // Classes from getClasses are stored with IsCharger 1,
                                    // IsKinderGarten -1 and the course as class type.
                                    classInfo.setIsKinderGarten(-1);
                                    classInfo.setIsCharger(1);
                                    Logger.getInstance().warn("IsCharger = 1, school=" + schoolInfo.getSchoolName() + " class=" + classInfo.getClassName());
                                    classList.add(classInfo);

                                    // Each student yields a StudentInfo and a class-student link,
                                    // so a student listed in two classes produces two StudentInfo
                                    // rows and two links.
                                    List<StudentData> studentDataList = classData.getStudents();
                                    if (studentDataList != null)
                                    {
                                        for (int studentIndex = 0; studentIndex < studentDataList.size(); studentIndex++)
                                        {
                                            StudentInfo studentInfo = new StudentInfo();
                                            StudentData studentData = studentDataList.get(studentIndex);
                                            studentInfo.setStudentId(studentData.getId());
                                            studentInfo.setStudentLogo(studentData.getHead());
                                            studentInfo.setStudentName(studentData.getName());
                                            studentInfo.setStudentSchoolId(schoolData.getId());
                                            studentInfo.setStudentSex(studentData.getSex());
                                            studentInfo.setStudentUserId(loginInfo.getUser().getId());
                                            studentInfo.setActived(studentData.getActived());
                                            studentList.add(studentInfo);
                                            
                                            ClassStudentInfo classStudentInfo = new ClassStudentInfo();
                                            classStudentInfo.setClass_id(classData.getId());
                                            classStudentInfo.setStudent_id(studentData.getId());
                                            classStudentList.add(classStudentInfo);
                                            
                                            // Each family entry yields a ParentInfo and a
                                            // student-parent link.
                                            if (studentData.getFamily() != null)
                                            {
                                                for (int familyIndex = 0; familyIndex < studentData.getFamily().size(); familyIndex++)
                                                {
                                                    ParentInfo parentInfo = new ParentInfo();
                                                    FamilyData familyData = studentData.getFamily().get(familyIndex);
                                                    parentInfo.setParentId(familyData.getId());
                                                    parentInfo.setParentLogo(familyData.getHead());
                                                    parentInfo.setParentName(familyData.getName());
                                                    parentInfo.setParentTelephone(familyData.getMobile());
                                                    parentInfo.setParentType(familyData.getRelation());
                                                    parentInfo.setParentUserId(loginInfo.getUser().getId());
                                                    parentInfo.setActived(familyData.getActived());
                                                    parentList.add(parentInfo);
                                                    
                                                    StudentParentInfo studentParentInfo = new StudentParentInfo();
                                                    studentParentInfo.setParent_id(familyData.getId());
                                                    studentParentInfo.setStudent_id(studentData.getId());
                                                    studentParentList.add(studentParentInfo);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            
                            if (managerClassList != null){
                            	for (int managerIndex = 0; managerIndex < managerClassList.size(); managerIndex++) {
                            		ClassInfo classInfo = new ClassInfo();
                            		ManagerClassData classData = managerClassList.get(managerIndex);
                            		// A managed class already seen among this school's classes is
                            		// skipped entirely, keeping its IsCharger 1 row. For classes
                            		// {5,7} and managed classes {7,9}, only 9 is added here, and
                            		// class 7's students are not walked a second time.
                            		if (!classSet.contains(classData.getId())){
                            			// Managed classes get IsCharger 0 and no class type,
                            			// unlike the classes above; their students and families
                            			// are flattened the same way.
                            			classInfo.setClassId(classData.getId());
                                        classInfo.setClassName(classData.getName());
                                        classInfo.setClassSchoolId(schoolData.getId());
                                        classInfo.setClassUserId(loginInfo.getUser().getId());
                                        classInfo.setIsKinderGarten(-1);
                                        classInfo.setIsCharger(0);
                                        classInfo.setClassLogo(classData.getLogo());
                                        classInfo.setGrade(classData.getGrade());
                                        classList.add(classInfo);
                                        
                                        Logger.getInstance().warn("IsCharger = 0, school=" + schoolInfo.getSchoolName() + " class=" + classInfo.getClassName());

                                        List<StudentData> studentDataList = classData.getStudents();
                                        if (studentDataList != null)
                                        {
                                            for (int studentIndex = 0; studentIndex < studentDataList.size(); studentIndex++)
                                            {
                                                StudentInfo studentInfo = new StudentInfo();
                                                StudentData studentData = studentDataList.get(studentIndex);
                                                studentInfo.setStudentId(studentData.getId());
                                                studentInfo.setStudentLogo(studentData.getHead());
                                                studentInfo.setStudentName(studentData.getName());
                                                studentInfo.setStudentSchoolId(schoolData.getId());
                                                studentInfo.setStudentSex(studentData.getSex());
                                                studentInfo.setStudentUserId(loginInfo.getUser().getId());
                                                studentInfo.setActived(studentData.getActived());
                                                studentList.add(studentInfo);
                                                
                                                ClassStudentInfo classStudentInfo = new ClassStudentInfo();
                                                classStudentInfo.setClass_id(classData.getId());
                                                classStudentInfo.setStudent_id(studentData.getId());
                                                classStudentList.add(classStudentInfo);

                                                if (studentData.getFamily() != null)
                                                {
                                                    for (int familyIndex = 0; familyIndex < studentData
                                                            .getFamily().size(); familyIndex++)
                                                    {
                                                        ParentInfo parentInfo = new ParentInfo();
                                                        FamilyData familyData = studentData.getFamily().get(familyIndex);
                                                        parentInfo.setParentId(familyData.getId());
                                                        parentInfo.setParentLogo(familyData.getHead());
                                                        parentInfo.setParentName(familyData.getName());
                                                        parentInfo.setParentTelephone(familyData.getMobile());
                                                        parentInfo.setParentType(familyData.getRelation());
                                                        parentInfo.setParentUserId(loginInfo.getUser().getId());
                                                        parentInfo.setActived(familyData.getActived());
                                                        parentList.add(parentInfo);
                                                        
                                                        StudentParentInfo studentParentInfo = new StudentParentInfo();
                                                        studentParentInfo.setParent_id(familyData.getId());
                                                        studentParentInfo.setStudent_id(studentData.getId());
                                                        studentParentList.add(studentParentInfo);
                                                    }
                                                }
                                            }
                                        }
                            		}
                            	}
                            }
                            
                            // Each teacher of the school becomes a colleague row tagged with the
                            // school id; a null teacher list adds none.
                            if (schoolData.getTeachers() != null)
                            {
                                for (int teacherIndex = 0; teacherIndex < schoolData.getTeachers().size(); teacherIndex++)
                                {
                                    ColleagueInfo colleagueInfo = new ColleagueInfo();
                                    TeacherData teacherData = schoolData.getTeachers().get(teacherIndex);
                                    colleagueInfo.setcolleagueDuty(teacherData.getTitle());
                                    colleagueInfo.setColleague_school_id(schoolData.getId());
                                    colleagueInfo.setcolleagueId(teacherData.getId());
                                    colleagueInfo.setcolleagueLogo(teacherData.getHead());
                                    colleagueInfo.setcolleagueName(teacherData.getName());
                                    colleagueInfo.setcolleagueTelephone(teacherData.getMobile());
                                    colleagueInfo.setcolleagueUserId(loginInfo.getUser().getId());
                                    colleagueInfo.setActived(teacherData.getActived());
                                    colleagueList.add(colleagueInfo);
                                }
                            }

                            // A null or empty group list adds no notice-group or member rows for
                            // this school.
                            List<NoticeGroupData> noticeGroups = schoolData.getGroups();
                            if (noticeGroups != null && !noticeGroups.isEmpty())
                            {
                                for (NoticeGroupData noticeGroup : noticeGroups)
                                {
                                    NoticeGroupsInfo noticeGroupInfo = new NoticeGroupsInfo();
                                    noticeGroupInfo.setUserId(loginInfo.getUser().getId());
                                    
                                    noticeGroupInfo.setGroupId(noticeGroup.getId());
                                    noticeGroupInfo.setSchoolId(schoolData.getId());
                                    noticeGroupInfo.setName(noticeGroup.getName());
                                    noticeGroupInfo.setLogo(noticeGroup.getLogo());
                                    noticeGroupInfo.setOrgid(noticeGroup.getOrgId());
                                    noticeGroupInfo.setNum(noticeGroup.getNum());
                                    noticeGroupInfo.setLogoUrl(noticeGroup.getLogoUrl());
                                    noticeGroupInfo.setCanNotice(noticeGroup.getCan_notice());
                                    
                                    // members joins the teacher ids with commas, so ids 3, 8 and
                                    // 12 give "3,8,12". A group without teachers keeps an empty
                                    // string.
                                    String members = "";
                                    List<NoticeGroupMember> noticeMemmbers = noticeGroup.getTeachers();
                                    if (noticeMemmbers != null && ! noticeMemmbers.isEmpty())
                                    {
                                        for (NoticeGroupMember member : noticeMemmbers)
                                        {
                                            NoticeGroupsMembersInfo memberInfo = new NoticeGroupsMembersInfo();
                                            // The empty check keeps a comma from appearing before
                                            // the first id.
                                            if (members.equals(""))
                                            {
                                                members = members + member.getId();
                                            } else {
                                                members = members + "," + member.getId();
                                            }
                                            memberInfo.setUserId(loginInfo.getUser().getId());
                                            memberInfo.setGroupId(noticeGroup.getId());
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
                                    noticeGroupInfo.setMembers(members);
                                    
                                    noticeGroupList.add(noticeGroupInfo);
                                }
                            }
                        }
                        // insert schools, colleagues, classes, students and
                        // parents separately
                        boolean schoolsInserted = schoolTable.insertSchools(schoolList);
                        // The inserts run only after every school has been walked, so each list
                        // holds the rows of all schools together.
                        boolean colleaguesInserted = colleagueTable.insertColleagues(colleagueList);
                        boolean classesInserted = classTable.insertClasses(classList);
                        boolean studentsInserted = studentTable.insertStudents(studentList);
                        boolean parentsInserted = parentTable.insertParents(parentList);
                        
                        // The results of the notice-group and link inserts are not checked.
                        noticeGroupTable.insertNoticeGroups(noticeGroupList);
                        noticeGroupMembersTable.insertNoticeGroupMembers(noticeGroupMemberList);
                        classStudentTable.insertClassStudents(classStudentList);
                        studentParentDao.insertStudentParents(studentParentList);
                        // A failed insert of schools, colleagues, classes, students or parents is
                        // only logged. Rows already written by the other calls stay in place.
                        if (!schoolsInserted || !colleaguesInserted || !classesInserted || !studentsInserted || !parentsInserted)
                        {
                            Log.v("devlog", "INSERT FAILED");
                        }
                    }
                }
            }
        }
        Log.w(tag, "Loop end");
        // Reached after a non-zero code, after a reply without a user, after a failed user insert
        // and after a normal save. It seeds the function types only if they are missing.
        initFunctionTypes(communicationService);
    }
    
    public void navigateAfterLogin(int statusCode, Header[] headers, String rawJsonResponse, LoginResponseData response) {
    	// Reads the same parsed reply as saveLoginData, with a null reply counted as 1008.
    	int err_code = response != null ? response.getErr_code() : 1008;
        if (err_code == 0)
        {
            if (response.getData() != null && response.getData().getUser() != null)
            {
                // A logged-in user with no schools is sent to ContactAdminDialog. Callback 1000
                // fires with the err_code before the activity starts, and the return keeps the
                // callback below from firing a second time.
                if (response.getData().getSchools() == null || (response.getData().getSchools() != null && response.getData().getSchools().size() == 0))
                {
                    Intent intent = new Intent();
                    intent.setClass(communicationService, ContactAdminDialog.class);
                    // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                    // context that is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    communicationService.executeCallback(1000, response.getErr_code());
                    communicationService.startActivity(intent);
                    
                    return;
                }
            }
        }
        else if (response != null)
        {
            // For a non-zero code the server's err_msg is shown, and the callback below then
            // reports that code.
            Toast.makeText(communicationService, response.getErr_msg(), Toast.LENGTH_LONG).show();
        }
        // Successful logins that have schools finish here, reporting code 0.
        communicationService.executeCallback(1000, response.getErr_code());
    }

    /**
     * With no response body, or a body that did not parse, the generic login_failed text is shown
     * and code 1008 is reported. With a parsed error body, its message is shown and -1 is reported.
     */
    public void handleLoginFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, LoginResponseData errorResponse) {
    	if (rawJsonData == null || errorResponse == null) {
            Toast.makeText(communicationService, communicationService.getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
            communicationService.executeCallback(1000, 1008);
        } else if (errorResponse != null) {
            Toast.makeText(communicationService, errorResponse.getErr_msg(), Toast.LENGTH_LONG).show();
            communicationService.executeCallback(1000, -1);
        }
    }
    
    /**
     * Serves both success and error bodies; isFailure is not used.
     */
    protected LoginResponseData parseLoginResponse(String rawJsonData, boolean isFailure) {
        Log.w(tag, "parseResponse");
        String processedData = rawJsonData;
        // A null body is passed on unchanged.
        if (rawJsonData != null){
        	// Rewrites a teachers array holding one empty string, "teachers":[""], into an empty
        	// array "teachers":[] before parsing, so such a list parses as empty.
        	processedData = rawJsonData.replaceAll("\"teachers\":\\[\"\"\\]", "\"teachers\":\\[\\]");
        }
        LoginResponseData response = JSON.parseObject(processedData, LoginResponseData.class);
        
        return response;
    }
    
    ////////////////////////////private methods//////////////////////////////////////////////////////////
    private void initFunctionTypes(Context context)
	{
		//data preparation
		FunctionsTypeTable functionTypeTable = new FunctionsTypeTable(context);
		// Seeds the function-type and sub-function-type tables from resources, but only on an
		// empty table.
		SubFunctionsTypeDao subFunctionTypeTable = new SubFunctionsTypeDao(context);
		// A null cursor or one with rows means nothing is seeded. The tables are filled only when
		// the query returns an empty cursor, which is closed first.
		Cursor functionTypeData = functionTypeTable.queryFunctionsType(null);
		if (functionTypeData != null && functionTypeData.getCount() > 0){
			functionTypeData.close();
			return;
		} else if (functionTypeData != null) {
			functionTypeData.close();
		} else {
			return;
		}
		
		Resources res = context.getResources();
		// Each type's sub-types come from the array at the same position in typeSubArraySet.
		// type_array may therefore have at most nine entries, or the lookup throws
		// ArrayIndexOutOfBoundsException.
		String[] typeArray = res.getStringArray(R.array.type_array);
		int[] typeSubArraySet = {R.array.type_login_array, R.array.type_message_array, R.array.type_contacts_array, R.array.type_app_box_array,
				R.array.type_tree_house_array, R.array.type_class_zone_array, R.array.type_discovery_array, R.array.type_me_array, R.array.type_others_array};
		ArrayList<FunctionsTypeData> functionsTypes = new ArrayList<FunctionsTypeData>();
		int typeIndex = 0;
		for (String type : typeArray)
		{
			FunctionsTypeData functionType = new FunctionsTypeData();
			// The function id is the type's position in type_array. For example, the third entry
			// gets 2, and its sub-types come from type_contacts_array and are also tagged 2.
			functionType.setFunction(typeIndex);
			functionType.setName(type);
			functionsTypes.add(functionType);
			
			String[] subTypeArray = res.getStringArray(typeSubArraySet[typeIndex]);
			ArrayList<SubFunctionsTypeData> subFunctionTypes = new ArrayList<SubFunctionsTypeData>();
			for (String subType : subTypeArray)
			{
				SubFunctionsTypeData subFunctionType = new SubFunctionsTypeData();
				subFunctionType.setFunction(typeIndex);
				subFunctionType.setName(subType);
				subFunctionTypes.add(subFunctionType);
			}
			// Sub-types are inserted once per type inside the loop, while the types themselves are
			// inserted together after it.
			subFunctionTypeTable.insertSubFunctionsTypes(subFunctionTypes);
			typeIndex++;
		}
		functionTypeTable.insertFunctionsTypes(functionsTypes);
	}
}
