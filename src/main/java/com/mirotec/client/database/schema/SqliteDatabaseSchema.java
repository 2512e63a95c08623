/*
 * Builds and upgrades the client's local SQLite schema. Each callback method runs CREATE TABLE,
 * CREATE VIEW or CREATE TRIGGER statements through execSQL on the database it is given, and
 * upgradeSchema brings an older file forward one version step at a time by adding columns,
 * creating tables or dropping and rebuilding them. Most tables are keyed by ids the caller
 * supplies, and link tables such as child_class, child_school and child_parent tie children to
 * classes, schools and parents. Several views filter on the current_user_id column of status, so
 * that one row decides what they show. The triggers chain deletions from user down through child
 * and class to their feeds, and createViewClass alters the class table, so it needs
 * createTableClass to have run first.
 */
package com.mirotec.client.database.schema;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import com.mirotec.client.database.SchemaCallback;

/**
 * Implements SchemaCallback and holds no fields, so every method works only through the database
 * argument and any instance behaves the same.
 */
public class SqliteDatabaseSchema implements SchemaCallback {

	@Override
	public void createTableStatus(SQLiteDatabase database) {
		// status_id is declared INT(20) PRIMARY KEY, which SQLite does not treat as a rowid alias,
		// so an insert must supply it; with NOT NULL, an insert without it fails. current_user_id
		// is what settings_view, user_view, child_view, alert_view and unsend_tree_view filter on.
		// Lengths such as VARCHAR(20) only give TEXT affinity: SQLite stores a longer string
		// whole.
		database.execSQL("CREATE TABLE status(status_id int(20) PRIMARY KEY UNIQUE NOT NULL,"
				+ "current_user_id int(20),current_child_id int(20),is_latest_version tinyint(4),"
				+ "current_version VARCHAR(20),current_version_addr VARCHAR(256),"
				+ "notice VARCHAR(256),"
				+ "new_class_feed NVARCHAR,new_class_fc NVARCHAR,new_tree_feed NVARCHAR,new_tree_fc NVARCHAR,"
				+ "found tinyint(4),"
				+ "faq tinyint(4),"
				+ "around tinyint(4),"
				+ "app_practice tinyint(4),"
				+ "app_leave tinyint(4),"
				+ "app_practice_str NVARCHAR,"
				+ "new_class_record NVARCHAR,"
				+ "app_leave_str NVARCHAR, "
				+ "mission_msg NVARCHAR,"
				+ "app_exercises tinyint(4),"
				+ "app_exercises_str NVARCHAR);");
	}

	@Override
	public void createTableUser(SQLiteDatabase database) {
		// user_id must be supplied by the caller, as status_id must. Deleting a user row fires
		// user_delete_trigger, which clears that user's dependent rows before the user row itself
		// goes.
		database.execSQL("CREATE TABLE user(" + "user_id INT(20) PRIMARY KEY UNIQUE NOT NULL,"
				+ "user_name VARCHAR(20)," + "user_nick VARCHAR(50)," + "user_password VARCHAR(100),"
				+ "device_token VARCHAR(50)," + "user_sex tinyint(4)," + "verify VARCHAR(50)," + "first_login tinyint(4),"
				+ "user_photo VARCHAR(255)," + "find_url VARCHAR(255)," + "about_url VARCHAR(255),"
				+ "intro_url VARCHAR(255)," + "help_url VARCHAR(255)," + "faq_url VARCHAR(255),"
				+ "user_birthday DATE," + "user_mail VARCHAR(30)," + "user_serial VARCHAR(30)," + "user_constellation VARCHAR(10),"
				+ "new_find TINYINT(4)," + "association_ship tinyint(4)," + "user_mobile VARCHAR(20)" + ");");

	}

	@Override
	public void createTableSchool(SQLiteDatabase database) {
		// A school row is deleted when any child_school link naming it is deleted, through
		// child_school_delete_trigger.
		database.execSQL("CREATE TABLE school(" + "school_id INT(20) NOT NULL PRIMARY KEY UNIQUE,"
				+ "school_name VARCHAR(20)," + "school_logo VARCHAR(256)" + ");");
	}

	@Override
	public void createTableClass(SQLiteDatabase database) {
		// On a fresh build, createViewClass appends class_user_id, is_kindergarten,
		// is_class_teacher and grade after class_album_num. alert_view reads classzone_unread_num
		// through class_view.
		database.execSQL("CREATE TABLE class(" + "class_id INT(20) NOT NULL PRIMARY KEY UNIQUE,"
				+ "class_school_id INT(20)," + "class_type VARCHAR(20)," + "class_name VARCHAR(20)," + "class_black_board VARCHAR(256),"
				+ "class_logo VARCHAR(256)," + "classzone_unread_num INT(10),class_album_num INT(20)" + ");");
	}

	@Override
	public void createTableColleague(SQLiteDatabase database) {
		// id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it and does not reuse values.
		// The UNIQUE pair allows one row per colleague per school. For example, colleague 7 may
		// exist for schools 1 and 2, but a second row for (7, 1) is rejected.
		database.execSQL("CREATE TABLE colleague(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"colleague_id INT(20)," +
				"colleague_user_id INT(20)," +
				"colleague_school_id INT(20)," +
				"colleague_name VARCHAR(256)," +
				"colleague_logo VARCHAR(256)," +
				"colleague_telephone VARCHAR(256)," +
				"colleague_duty VARCHAR(256)," +
				"actived TINYINT(4)," +
				"UNIQUE(colleague_id,colleague_school_id)" +
				");");
	}

	@Override
	public void createTableParent(SQLiteDatabase database) {
		// Parent rows are deleted through child_parent_delete_trigger when a child_parent link
		// naming them is removed. parent_view joins this table to child_parent.
		database.execSQL("CREATE TABLE parent(" + "parent_id INT(20) NOT NULL PRIMARY KEY UNIQUE,"
				+ "parent_birthday DATE," + "parent_tree_id VARCHAR(30)," + "parent_email VARCHAR(50),"
				+ "parent_name VARCHAR(20)," + "parent_type VARCHAR(20)," + "parent_telephone VARCHAR(20),"
				+ "parent_sex tinyint(4)," + "is_current_user tinyint(4)," + "parent_logo VARCHAR(255)" + ");");
	}

	@Override
	public void createTableStudent(SQLiteDatabase database) {
		// Students are tied to classes only through class_student. student_view inner-joins the
		// two, so a student with no class_student row does not appear there.
		database.execSQL("CREATE TABLE student(" +
				"student_id INT(20) NOT NULL PRIMARY KEY UNIQUE," +
				"student_user_id INT(20)," +
				"student_school_id INT(20)," +
				"student_name VARCHAR(256)," +
				"student_logo VARCHAR(256)," +
				"student_sex TINYINT(4)," +
				"student_attentioned TINYINT(4)," +
				"actived TINYINT(4)" +
				");");
	}

	@Override
	public void createTableNotification(SQLiteDatabase database) {
		// notification_id is assigned by SQLite. Deleting a row fires notification_delete_trigger.
		// user_delete_trigger deletes every row of this table whenever any user row is deleted.
		// class_id, child_id and mobile match the columns the version 20 step adds.
		database.execSQL("CREATE TABLE notification(notification_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "notification_child_id int(20)," + "notification_name VARCHAR(50)," + "notification_sound VARCHAR(10),"
				+ "notification_type VARCHAR(50)," + "notification_type_name VARCHAR(20)," + "notification_label VARCHAR(20),"
				+ "notification_logo VARCHAR(255)," + "notification_from_id int(20)," + "notification_words VARCHAR(1024),"
				+ "notification_time VARCHAR(50)," + "notification_time_str VARCHAR(50)," + "notification_voice_id int(20),"
				+ "class_id int(20)," + "child_id int(20)," + "mobile VARCHAR(50),unread int(10)" + ");");
	}

	@Override
	public void createTableSettings(SQLiteDatabase database) {
		// The foreign key cascade acts only when foreign key enforcement is switched on for the
		// connection, which SQLite leaves off by default. user_delete_trigger removes a deleted
		// user's settings row either way.
		database.execSQL("CREATE TABLE settings(" + "settings_id INT(20) NOT NULL PRIMARY KEY UNIQUE,"
				+ "settings_user_id INT(20) NOT NULL," + "is_only_wifi tinyint(4)," + "is_save_data tinyint(4),"
				+ "is_sound_remind tinyint(4)," + "is_vibrate_remind tinyint(4)," + "is_notification_icon tinyint(4),"
				+ "is_dnd tinyint(4),"
				+ "dnd_start_time time," + "dnd_end_time time,"
				+ "FOREIGN KEY(settings_user_id) REFERENCES user(user_id) on delete cascade" + ");");
	}

	@Override
	public void createTableGrowbook(SQLiteDatabase database) {
		// growbook_class_id and growbook_user_id are NOT NULL only on tables built here, either
		// fresh or by the version 25 rebuild; the version 9 step adds them without that rule.
		// child_delete_trigger removes a deleted child's rows.
		database.execSQL("CREATE TABLE growbook(" + "growbook_id INT(20) NOT NULL PRIMARY KEY UNIQUE,"
				+ "growbook_child_id INT(20) NOT NULL," + "growbook_logo VARCHAR(256)," + "growbook_name VARCHAR(20),"
				+ "growbook_sex tinyint(4)," + "growbook_mood tinyint(20)," + "growbook_stool tinyint(20),"
				+ "growbook_temperature tinyint(20)," + "growbook_water tinyint(4)," + "growbook_nap VARCHAR(20),"
				+ "growbook_comment VARCHAR(60)," + "growbook_date VARCHAR(255)," + "growbook_time VARCHAR(255)," + "growbook_str VARCHAR(255),"
				+ "growbook_teacher_id INT(20),growbook_deleted tinyint(4)," + "growbook_class_id int(20) NOT NULL,"
				+ "growbook_user_id int(20) NOT NULL," + "growbook_month VARCHAR(255),"
				+ "FOREIGN KEY(growbook_child_id) REFERENCES child(child_id) on delete cascade" + ");");
	}

	@Override
	public void createTableClasszone(SQLiteDatabase database) {
		// class_trigger_delete removes the posts of a deleted class, and favorites and comments
		// reference classzone_id. classzone_voice_id is the join key to voice in classzone_view.
		// The location columns match those addClassZoneLocationColumns adds, including the
		// latidude spelling.
		database.execSQL("CREATE TABLE classzone(" + "classzone_id int(20) NOT NULL PRIMARY KEY UNIQUE,"
				+ "classzone_class_id int(20) NOT NULL," + "classzone_type VARCHAR(20)," + "classzone_area VARCHAR(20),"
				+ "classzone_logo VARCHAR(255)," + "classzone_submiter_id VARCHAR(20)," + "classzone_submiter_sex tinyint(4),"
				+ "classzone_submiter_name VARCHAR(20)," + "classzone_submiter_nick VARCHAR(20)," + "classzone_content VARCHAR(255),"
				+ "classzone_time VARCHAR(20)," + "can_edit TINYINT(4)," + "classzone_time_str VARCHAR(20),"
				+ "classzone_voice_id INT(20)," + "classzone_image VARCHAR(20)," + "position NVARCHAR," + "longitude VARCHAR,"
				+ "latidude VARCHAR," + "FOREIGN KEY(classzone_class_id) REFERENCES class(class_id) on delete cascade" + ");");
	}

	@Override
	public void createTableClassalbum(SQLiteDatabase database) {
		// class_trigger_delete removes a deleted class's rows. classalbum_view shows only rows
		// whose class still has a row in class.
		database.execSQL("CREATE TABLE classalbum(" + "classalbum_id int(20) NOT NULL PRIMARY KEY UNIQUE,"
				+ "classalbum_class_id int(20) NOT NULL," + "classalbum_user_id int(20)," + "classalbum_image_id int(20),"
				+ "classalbum_comment VARCHAR(255)," + "classalbum_submiter_id int(20)," + "classalbum_submiter_name VARCHAR(20),"
				+ "classalbum_submiter_nick VARCHAR(20)," + "classalbum_submiter_sex tinyint(4),"
				+ "classalbum_submiter_mobile VARCHAR(20)," + "classalbum_submiter_logo VARCHAR(255),"
				+ "classalbum_submiter_title VARCHAR(20)," + "classalbum_can_edit tinyint(4),"
				+ "classalbum_submit_time VARCHAR(20)," + "classalbum_time_str VARCHAR(20)," +
				"FOREIGN KEY(classalbum_class_id) REFERENCES class(class_id) on delete cascade" + ");");
	}

	@Override
	public void createTableClassapp(SQLiteDatabase database) {
		// This table is separate from class_app, which createTableClassApp builds. This one is
		// keyed per class and emptied by class_trigger_delete; class_app is keyed per child.
		database.execSQL("CREATE TABLE classapp(" + "classapp_id INT(20) NOT NULL PRIMARY KEY UNIQUE,"
				+ "classapp_class_id INT(20) NOT NULL," + "classapp_logo VARCHAR(255)," + "classapp_url VARCHAR(255),"
				+ "FOREIGN KEY(classapp_class_id) REFERENCES class(class_id) on delete cascade" + ");");
	}

	/**
	 * Installs eight BEFORE DELETE triggers that chain cleanup. Deleting a user removes its
	 * children; each child removes its class, school and parent links; each link removes the
	 * class, school or parent row it names; and each class removes its feed, album and app rows.
	 * Deletes made inside a trigger fire the triggers on their own tables, so one DELETE FROM user
	 * runs down the whole chain. Each body runs before its row goes, so old.* still holds the
	 * deleted values.
	 */
	@Override
	public void createTrigger(SQLiteDatabase database) {
		// The first statement has no WHERE clause, so deleting any user clears every notification,
		// and each of those deletions fires notification_delete_trigger. Contacts, children, tags
		// and settings are deleted by the user's id here, so this cleanup does not depend on
		// foreign key enforcement.
		database.execSQL("CREATE TRIGGER user_delete_trigger BEFORE DELETE ON user FOR EACH ROW " +
				"BEGIN " +
				"DELETE FROM notification;" +
				"DELETE FROM contact WHERE contact_user_id = old.user_id;" +
				"DELETE FROM child WHERE child_user_id = old.user_id;" +
				"DELETE FROM tag WHERE user_id = old.user_id;" +
				"DELETE FROM settings WHERE settings_user_id = old.user_id;" +
				"END");

		// Worked trace: a child with child_class rows for classes 10 and 11 deletes both links.
		// Each link deletion fires child_class_delete_trigger, which deletes class 10 and class
		// 11. Each of those deletions then fires class_trigger_delete for that class's classzone,
		// classalbum and classapp rows.
		database.execSQL("CREATE TRIGGER child_delete_trigger BEFORE DELETE ON child FOR EACH ROW " +
				"BEGIN " +
				"DELETE FROM child_class WHERE child_id = old.child_id;" +
				"DELETE FROM child_school WHERE child_id = old.child_id;" +
				"DELETE FROM child_parent WHERE child_id = old.child_id;" +
				"DELETE FROM growtree WHERE growtree_child_id = old.child_id;" +
				"DELETE FROM treealbum WHERE treealbum_child_id = old.child_id;" +
				"DELETE FROM growbook WHERE growbook_child_id = old.child_id;" +
				"END");

		// Only old.class_id is checked, so the class row is deleted even when another child still
		// has a child_class row for the same class.
		database.execSQL("CREATE TRIGGER child_class_delete_trigger BEFORE DELETE ON child_class FOR EACH ROW " +
				"BEGIN " +
				"DELETE FROM class WHERE class_id = old.class_id;" +
				"END");

		database.execSQL("CREATE TRIGGER child_school_delete_trigger BEFORE DELETE ON child_school FOR EACH ROW " +
				"BEGIN " +
				"DELETE FROM school WHERE school_id = old.school_id;" +
				"END");

		// As with classes and schools, the parent row is deleted along with any one of its links.
		database.execSQL("CREATE TRIGGER child_parent_delete_trigger BEFORE DELETE ON child_parent FOR EACH ROW " +
				"BEGIN " +
				"DELETE FROM parent WHERE parent_id = old.parent_id;" +
				"END");

		// Fires both for direct class deletes and for those caused by child_class_delete_trigger.
		database.execSQL("CREATE TRIGGER class_trigger_delete BEFORE DELETE ON class FOR EACH ROW " +
				"BEGIN " +
				"DELETE FROM classzone WHERE classzone_class_id = old.class_id;" +
				"DELETE FROM classalbum WHERE classalbum_class_id = old.class_id;" +
				"DELETE FROM classapp WHERE classapp_class_id = old.class_id;" +
				"END");

		// A notify_item row is removed only when its child id, sender id and type all match the
		// deleted notification.
		database.execSQL("CREATE TRIGGER notification_delete_trigger BEFORE DELETE ON notification FOR EACH ROW " +
				"BEGIN " +
				"DELETE FROM notify_item WHERE notify_child_id = old.notification_child_id AND " +
				"notify_from_id = old.notification_from_id AND notify_from_type= old.notification_type" +
				";END");

		// This runs before the tag row goes, so its subtags are deleted first. subtag's foreign
		// key to tag declares no cascade, so this trigger is what removes them.
		database.execSQL("CREATE TRIGGER tag_delete_trigger BEFORE DELETE ON tag FOR EACH ROW " +
				"BEGIN " +
				"DELETE FROM subtag WHERE tag_id = old.id;" +
				"END");

	}

	@Override
	public void createViewSchool(SQLiteDatabase database) {
		// The school table keeps only id, name and logo; the teacher columns read from this view are empty.
		database.execSQL("CREATE VIEW school_view AS SELECT school_id, school_name, school_logo, NULL AS school_url, " +
				"NULL AS school_user_id, 0 AS can_publish FROM school;");
	}

	@Override
	public void createViewSettings(SQLiteDatabase database) {
		// The filter is an IN over a subquery. If status has no row, the view is empty. If several
		// status rows name different users, settings for each of them show. user_view, child_view
		// and unsend_tree_view filter the same way.
		database.execSQL("CREATE VIEW settings_view AS SELECT * FROM settings WHERE settings_user_id IN " +
				"(SELECT current_user_id FROM status);");
	}

	@Override
	public void createViewStudent(SQLiteDatabase database) {
		// This is an inner join, so a student linked to two classes gives two rows, one per
		// class_id, and a student with no link gives none.
		database.execSQL("CREATE VIEW student_view AS SELECT student.*, class_student.class_id AS class_id FROM student " +
				"JOIN class_student ON class_student.student_id=student.student_id;");
	}

	@Override
	public void createTableChild(SQLiteDatabase database) {
		// child_user_id cascades from user when foreign keys are enforced, and user_delete_trigger
		// deletes by child_user_id either way. Deleting a child fires child_delete_trigger.
		// child_parent_type is the column the version 3 step adds.
		database.execSQL("CREATE TABLE child(child_id INT(20) NOT NULL PRIMARY KEY UNIQUE," + "child_user_id INT(20) NOT NULL,"
				+ "child_name VARCHAR(20)," + "child_birthday VARCHAR(20)," + "child_sex tinyint(4)," + "child_logo VARCHAR(256),"
				+ "child_tree_album_count INT(20)," + "child_nick VARCHAR(20)," + "child_mobile VARCHAR(20)," + "child_constellation VARCHAR(10),"
				+ "child_height VARCHAR(10)," + "child_weight VARCHAR(10)," + "child_unread_notification INT(10)," + "contact_change tinyint(4),"
				+ "child_parent_type VARCHAR(10)," + "FOREIGN KEY(child_user_id) REFERENCES user(user_id) on delete cascade" + ");");
	}

	@Override
	public void createTableContact(SQLiteDatabase database) {
		// The composite key lets one contact appear once per class. For example, contact 4 in
		// classes 10 and 11 is two rows, and a second (4, 10) row is rejected.
		database.execSQL("CREATE TABLE contact(" + "contact_id INT(20)," + "contact_user_id INT(20) NOT NULL," + "contact_class_id INT(20),"
				+ "contact_school_id INT(20)," + "contact_name VARCHAR(20)," + "contact_mobile VARCHAR(20)," + "contact_type VARCHAR(20),"
				+ "actived TINYINT(4)," + "contact_logo VARCHAR(255)," + "PRIMARY KEY(contact_id,contact_class_id),"
				+ "FOREIGN KEY(contact_user_id) REFERENCES user(user_id) on delete cascade" + ");");
	}

	@Override
	public void createTableGrowtree(SQLiteDatabase database) {
		// growtree_id is supplied by the caller, and tree_house_favorites and tree_house_comments
		// reference it. child_delete_trigger removes a deleted child's rows.
		database.execSQL("CREATE TABLE growtree(" + "growtree_id INT(20) NOT NULL PRIMARY KEY UNIQUE,"
				+ "growtree_child_id INT(20) NOT NULL," + "growtree_submiter_id INT(20)," + "growtree_submiter_logo VARCHAR(20),"
				+ "growtree_submiter_relation VARCHAR(20)," + "growtree_time_ago VARCHAR(20)," + "growtree_submiter_time VARCHAR(20),"
				+ "growtree_mark VARCHAR(20)," + "growtree_comment VARCHAR(255)," + "growtree_image_id VARCHAR(20),"
				+ "growtree_submiter_name VARCHAR(20)," + "growtree_voice_id INT(20)," + "growtree_can_edit TINYINT(4)," + "position NVARCHAR,"
				+ "longitude VARCHAR," + "latitude VARCHAR," + "FOREIGN KEY(growtree_child_id) REFERENCES child(child_id) on delete cascade"
				+ ");");
	}

	@Override
	public void createTableTreealbum(SQLiteDatabase database) {
		// child_delete_trigger removes a deleted child's rows, and treealbum_view hides rows whose
		// child is gone.
		database.execSQL("CREATE TABLE treealbum(" + "treealbum_id INT(20) NOT NULL PRIMARY KEY UNIQUE,"
				+ "treealbum_child_id INT(20) NOT NULL," + "treealbum_comment VARCHAR(256)," + "treealbum_submiter_time VARCHAR(20),"
				+ "treealbum_mark VARCHAR(20)," + "treealbum_image_id int(20)," + "treealbum_submiter_id int(20),"
				+ "treealbum_submiter_name VARCHAR(20)," + "treealbum_submiter_nick VARCHAR(20)," + "treealbum_submiter_sex tinyint(20)," +
				"treealbum_submiter_logo VARCHAR(256)," + "treealbum_submiter_title VARCHAR(20)," + "treealbum_can_edit tinyint(20),"
				+ "treealbum_time_str VARCHAR(20)," + "treealbum_submiter_mobile VARCHAR(20)," +
				"FOREIGN KEY(treealbum_child_id) REFERENCES child(child_id) on delete cascade" + ");");
	}

	@Override
	public void createViewClass(SQLiteDatabase database) {
		// There is one row per child_class link, so a class linked to two children appears twice.
		// A class with no link appears once, with NULL link columns. SELECT * brings class_id from
		// both class and child_class.
		// The class readers of FamilyDbQuery also read the teacher columns the family class table lacks: added empty.
		for (String column : new String[] {"class_user_id INT(20)", "is_kindergarten INT(10)", "is_class_teacher INT(10)", "grade VARCHAR(20)"}) {
			// Each ALTER fails if the column already exists, so this method can run only once per
			// class table. The table must already exist. upgradeSchema never calls this method, so
			// only a fresh build gets these columns.
			database.execSQL("ALTER TABLE class ADD COLUMN " + column);
		}
		// alert_view joins on class_view.child_id, which comes from child_class. School columns
		// are NULL for a class whose class_school_id matches no school row.
		database.execSQL("CREATE VIEW class_view AS SELECT * FROM class LEFT JOIN child_class ON child_class.class_id=class.class_id LEFT JOIN school " +
				"ON school.school_id=class.class_school_id;");
	}

	@Override
	public void createViewColleague(SQLiteDatabase database) {
		database.execSQL("CREATE VIEW colleague_view AS SELECT * FROM colleague;");
	}

	@Override
	public void createViewUser(SQLiteDatabase database) {
		// The view is empty when status has no row or names a user that has no row in user.
		database.execSQL("CREATE VIEW user_view AS SELECT * FROM user WHERE user_id IN " +
				"(SELECT current_user_id FROM status);");
	}

	@Override
	public void createViewParent(SQLiteDatabase database) {
		// This is a left join, so a parent with no child_parent row appears once with NULL link
		// columns, and a parent linked to two children appears twice. SELECT * yields parent_id
		// from both tables.
		database.execSQL("CREATE VIEW parent_view AS SELECT * FROM parent LEFT JOIN child_parent " +
				"ON child_parent.parent_id=parent.parent_id;");
	}

	@Override
	public void createTableNotifyItem(SQLiteDatabase database) {
		// notify_id must be supplied by the caller. Rows are removed by
		// notification_delete_trigger when a notification with the same child, sender id and type
		// is deleted. The user_ columns, notify_picture_ids and notify_video_id match what the
		// version 6, 5 and 26 steps add.
		database.execSQL("CREATE TABLE notify_item(" +
				"notify_id INT(20) NOT NULL PRIMARY KEY UNIQUE," +
				"notify_child_id INT(20)," +
				"notify_from_type INT(20)," +
				"notify_from_id INT(20)," +
				"notify_from_logo VARCHAR(255)," +
				"notify_from_name VARCHAR(50)," +
				"notify_words VARCHAR(1024)," +
				"notify_voice_id int(20)," +
				"notify_video_id int(20)," +
				"notify_picture_ids VARCHAR(255)," +
				"notify_time VARCHAR(50)," +
				"notify_time_str VARCHAR(50)," +
				"user_id INT," +
				"user_name VARCHAR(50)," +
				"user_head VARCHAR(255)," +
				"user_sex TINYINT(4)," +
				"user_mobile VARCHAR(50)" +
				");");
	}

	@Override
	public void createViewClasszone(SQLiteDatabase database) {
		// Because of the left join on voice, a post without a matching voice row still appears
		// with NULL voice columns. The IN filter hides posts whose class row no longer exists.
		database.execSQL("CREATE VIEW classzone_view AS SELECT * FROM classzone " +
				"LEFT JOIN voice ON voice.voice_id=classzone.classzone_voice_id " +
				"WHERE classzone_class_id IN " +
				"(SELECT class_id FROM class);");
	}

	@Override
	public void createViewClassalbum(SQLiteDatabase database) {
		database.execSQL("CREATE VIEW classalbum_view AS SELECT * FROM classalbum " +
				"WHERE classalbum_class_id IN " +
				"(SELECT class_id FROM class);");
	}

	@Override
	public void createTablePictures(SQLiteDatabase database) {
		// picture_id is supplied by the caller. Other tables hold picture ids as text
		// (notify_picture_ids, picture_ids) or single ids (treealbum_image_id) with no foreign key
		// to this table.
		database.execSQL("CREATE TABLE pictures(" +
				"picture_id INT(20) NOT NULL PRIMARY KEY UNIQUE," +
				"picture_middle_url VARCHAR(255)," +
				"picture_small_url VARCHAR(255)," +
				"picture_big_url VARCHAR(255)," +
				"picture_width INT(10)," +
				"picture_height INT(10)," +
				"picture_submit_time VARCHAR(20)" +
				");");
	}

	@Override
	public void createTableVoice(SQLiteDatabase database) {
		// classzone_view, growtree_view and notification_item_view each LEFT JOIN this table by
		// voice_id, so a missing voice row leaves the voice columns NULL instead of dropping the
		// post.
		database.execSQL("CREATE TABLE voice(" +
				"voice_id INT(20) NOT NULL PRIMARY KEY UNIQUE," +
				"voice_second INT(10)," +
				"voice_url VARCHAR(255)," +
				"voice_time VARCHAR(20)" +
				");");
	}

	@Override
	public void createViewNotification(SQLiteDatabase database) {
		database.execSQL("CREATE VIEW notification_view AS SELECT * FROM notification;");
	}

	@Override
	public void createViewNotificationItem(SQLiteDatabase database) {
		// The view needs the video table and the notify_video_id column, so the version 26 step
		// rebuilds it only after both exist. With SELECT * over three tables, video contributes
		// its own _id and video_id next to notify_item's columns.
		database.execSQL("CREATE VIEW notification_item_view AS SELECT * FROM " +
				"notify_item " +
				"LEFT JOIN voice ON voice.voice_id=notify_item.notify_voice_id " +
				"LEFT JOIN video ON video.video_id=notify_item.notify_video_id;");
	}

	@Override
	public void createViewPictures(SQLiteDatabase database) {
		database.execSQL("CREATE VIEW pictures_view AS SELECT * FROM pictures;");
	}

	@Override
	public void createViewChild(SQLiteDatabase database) {
		// Limits children to those whose child_user_id is a current_user_id in status.
		database.execSQL("CREATE VIEW child_view AS SELECT * FROM child " +
				"WHERE child_user_id IN " +
				"(SELECT current_user_id FROM status);");
	}

	@Override
	public void createTableClassStudent(SQLiteDatabase database) {
		// The table has no primary key; the UNIQUE pair rejects a second row for the same class
		// and student.
		database.execSQL("CREATE TABLE class_student(" +
				"class_id INT(20)," +
				"student_id INT(20)," +
				"UNIQUE(class_id,student_id)" +
				");");
	}

	@Override
	public void createTableChatGroup(SQLiteDatabase database) {
		// The UNIQUE pair keeps one row per group for each user_id, so rows for several users can
		// coexist.
		database.execSQL("CREATE TABLE chat_group(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"user_id INT(20)," +
				"school_id INT(20)," +
				"group_id INT(20)," +
				"group_name VARCHAR(256)," +
				"group_logo VARCHAR(256)," +
				"in_group TINYINT(4)," +
				"mute TINYINT(4)," +
				"UNIQUE(user_id,group_id)" +
				");");
	}

	@Override
	public void createViewGrowtree(SQLiteDatabase database) {
		// Unlike treealbum_view, this view does not filter on child, so tree posts show even when
		// their child has no row in child.
		database.execSQL("CREATE VIEW growtree_view AS SELECT * FROM growtree " +
				"LEFT JOIN voice ON voice.voice_id=growtree.growtree_voice_id;");
	}

	@Override
	public void createViewTreealbum(SQLiteDatabase database) {
		// Hides album rows whose treealbum_child_id has no row in child.
		database.execSQL("CREATE VIEW treealbum_view AS SELECT * FROM treealbum " +
				"WHERE treealbum_child_id IN " +
				"(SELECT child_id FROM child);");
	}

	@Override
	public void createTableChildParent(SQLiteDatabase database) {
		// Nothing makes the pair unique, so the same link can be stored twice. Deleting each copy
		// fires child_parent_delete_trigger.
		database.execSQL("CREATE TABLE child_parent(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"parent_id INT(20)," +
				"child_id INT(20)" +
				");");
	}

	@Override
	public void createTableChildSchool(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE child_school(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"school_id INT(20)," +
				"child_id INT(20)" +
				");");
	}

	@Override
	public void createTableChildClass(SQLiteDatabase database) {
		// class_view and alert_view read child_id from here. Deleting a row deletes the class it
		// names, through child_class_delete_trigger.
		database.execSQL("CREATE TABLE child_class(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"class_id INT(20)," +
				"child_id INT(20)" +
				");");
	}

	@Override
	public void createViewContact(SQLiteDatabase database) {
		database.execSQL("CREATE VIEW contact_view AS SELECT * FROM contact;");
	}

	@Override
	public void createTableTag(SQLiteDatabase database) {
		// The foreign key declares no cascade; user_delete_trigger and tag_delete_trigger do the
		// cleanup.
		database.execSQL("CREATE TABLE tag(" +
				"id INT(20) NOT NULL PRIMARY KEY UNIQUE," +
				"user_id INT(20) NOT NULL," +
				"name VARCHAR(20)," +
				"FOREIGN KEY(user_id) REFERENCES user(user_id)" +
				");");
	}

	@Override
	public void createTableSubtag(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE subtag(" +
				"id INT(20) NOT NULL PRIMARY KEY UNIQUE," +
				"tag_id INT(20) NOT NULL," +
				"name VARCHAR(20)," +
				"need_picture TINYINT(4)," +
				"need_words TINYINT(4)," +
				"need_voice TINYINT(4)," +
				"FOREIGN KEY(tag_id) REFERENCES tag(id)" +
				");");
	}

	@Override
	public void createViewTag(SQLiteDatabase database) {
		// Gives one row per tag and subtag pair. A tag with three subtags gives three rows; a tag
		// with none gives one row with sub_id, sub_name and the need_ flags NULL.
		database.execSQL("CREATE VIEW tag_view AS SELECT tag.id as id, tag.name as name, " +
				"subtag.id as sub_id, subtag.name as sub_name, " +
				"subtag.need_voice as need_voice, subtag.need_words as need_words, " +
				"subtag.need_picture as need_picture  " +
				"FROM tag LEFT JOIN subtag ON subtag.tag_id=tag.id;");
	}

	@Override
	public void createViewAlert(SQLiteDatabase database) {
		// Worked case: a child with child_unread_notification 3 linked to classes 10 and 11 gives
		// two rows, one per class. When new_find is 0, a user with no child gives no row, because
		// NULL>0 is not true. A child whose flags are all 0 is kept only when the user's new_find
		// is above 0.
		database.execSQL("CREATE VIEW alert_view AS SELECT user.user_id as user_id, " +
				"user.new_find as new_find, " +
				"child.child_id as child_id, child.child_unread_notification as child_unread_notification, " +
				"child.contact_change as contact_change, " +
				"class_view.class_id as class_id, class_view.classzone_unread_num as classzone_unread_num " +
				"FROM user " +
				"LEFT JOIN child ON child.child_user_id=user.user_id " +
				"LEFT JOIN class_view ON class_view.child_id=child.child_id " +
				"WHERE user_id IN " +
				"(SELECT current_user_id FROM status) " +
				"AND (child.child_unread_notification>0 OR child.contact_change>0 OR user.new_find>0);");
	}

	@Override
	public void createTableDevice(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE device(id int(20) PRIMARY KEY UNIQUE NOT NULL,device_token VARCHAR(50)" +
				");");
	}

	@Override
	public void createTableUnsendTree(SQLiteDatabase database) {
		// id is assigned by SQLite and not reused. position, longitude, latitude and forward match
		// the columns the version 10 step adds.
		database.execSQL("CREATE TABLE unsend_tree(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"child_id INT(20)," +
				"user_id INT(20)," +
				"user_logo VARCHAR(256)," +
				"verify VARCHAR(255)," +
				"picture_count INT(20)," +
				"picture_name VARCHAR(256)," +
				"words VARCHAR(256)," +
				"time VARCHAR(20)," +
				"sending TINYINT(4)," +
				"position NVARCHAR," +
				"longitude VARCHAR," +
				"latitude VARCHAR," +
				"forward TINYINT(4)," +
				"picture_path VARCHAR(400)" +
				");");
	}

	@Override
	public void createTableGroupMember(SQLiteDatabase database) {
		// The UNIQUE triple keeps one row per member, group and user. For example, member 3 of
		// group 9 stored for user 1 can exist only once.
		database.execSQL("CREATE TABLE group_member(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"user_id INT(20)," +
				"school_id INT(20)," +
				"group_id INT(20)," +
				"member_id INT(20)," +
				"member_name VARCHAR(256)," +
				"member_head VARCHAR(256)," +
				"mobile VARCHAR(256)," +
				"letter VARCHAR(256)," +
				"title VARCHAR(256)," +
				"actived TINYINT(4)," +
				"UNIQUE(user_id,group_id,member_id)" +
				");");
	}

	@Override
	public void createTableNoticeGroup(SQLiteDatabase database) {
		// As in chat_group, the UNIQUE pair allows one row per group for each user_id.
		database.execSQL("CREATE TABLE notice_group(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"user_id INT(20)," +
				"school_id INT(20)," +
				"group_id INT(20)," +
				"group_name VARCHAR(256)," +
				"group_logo VARCHAR(256)," +
				"group_orgid VARCHAR(256)," +
				"group_num INT(20)," +
				"group_logourl VARCHAR(256)," +
				"group_can_notice TINYINT(4)," +
				"group_members INT(20)," +
				"UNIQUE(user_id,group_id)" +
				");");
	}

	@Override
	public void createView19(SQLiteDatabase database) {

	}

	@Override
	public void createViewUnsendTree(SQLiteDatabase database) {
		database.execSQL("CREATE VIEW unsend_tree_view AS SELECT * FROM unsend_tree " +
				"WHERE user_id IN " +
				"(SELECT current_user_id FROM status);");
	}

	/**
	 * Each block is one version step. It runs when oldVersion is at or below the step's previous
	 * version and newVersion reaches its target, and blocks run top to bottom. Worked trace:
	 * oldVersion 24 and newVersion 29 runs the steps for 25, 26, 27, 28 and 29 and nothing
	 * earlier. Targets 8, 12, 14, 21 and 22 have no block. An SQLException from execSQL stops the
	 * remaining steps, except inside addGrowbookMonthColumn.
	 */
	@Override
	public void upgradeSchema(SQLiteDatabase database, int oldVersion, int newVersion) {

		// These two steps run in turn. A database at version 2 or below gets the child_parent_type
		// column and then the rebuilt trigger.
		if (oldVersion <= 2 && newVersion >= 3) {
			database.execSQL("ALTER TABLE child ADD COLUMN child_parent_type VARCHAR(10)");
		}

		if (oldVersion <= 3 && newVersion >= 4) {
			// DROP TRIGGER without IF EXISTS fails when the trigger is missing. The new body
			// matches the one createTrigger installs.
			database.execSQL("DROP TRIGGER user_delete_trigger");
			database.execSQL("CREATE TRIGGER user_delete_trigger BEFORE DELETE ON user FOR EACH ROW " +
					"BEGIN " +
					"DELETE FROM notification;" +
					"DELETE FROM contact WHERE contact_user_id = old.user_id;" +
					"DELETE FROM child WHERE child_user_id = old.user_id;" +
					"DELETE FROM tag WHERE user_id = old.user_id;" +
					"DELETE FROM settings WHERE settings_user_id = old.user_id;" +
					"END");
		}

		if (oldVersion <= 4 && newVersion >= 5) {

			// New tables come from the same create methods a fresh build uses, so they start with
			// all their current columns. The ALTER calls in this block target tables that existed
			// before version 5.
			createTableFunctionstype(database);
			createTableSubfunctionstype(database);
			createTableFavorites(database);
			createTableComments(database);

			createTableTreeHouseFavorites(database);
			createTableTreeHouseComments(database);

			addNotifyPictureIdsColumn(database);

			createTableClassmate(database);
			createTableClassmateParent(database);
			addStatusNoticeColumns(database);

			addClassZoneLocationColumns(database);

			addGrowTreeLocationColumns(database);

			addUserHelpFaqUrlColumns(database);

			addContactActivedColumn(database);
		}

		if (oldVersion <= 5 && newVersion >= 6) {
			addNotifyItemUserColumns(database);
		}

		if (oldVersion <= 6 && newVersion >= 7) {
			addStatusFaqColumns(database);
		}

		if (oldVersion <= 8 && newVersion >= 9) {
			addGrowbookColumns(database);
		}

		if (oldVersion <= 9 && newVersion >= 10) {
			addUnsendTreeLocationColumns(database);
		}

		if (oldVersion <= 10 && newVersion >= 11) {
			// The contact table is dropped, not altered, so every stored contact row is lost. The
			// view is dropped first and created again after the new table.
			recreateContactTableAndView(database);
		}

		if (oldVersion <= 12 && newVersion >= 13) {
			// This is the only step whose failure is caught and printed instead of ending the
			// upgrade.
			addGrowbookMonthColumn(database);
		}

		// A database at version 4 or below got child_id when the version 5 step created these tables.
		if (oldVersion >= 5 && oldVersion <= 14 && newVersion >= 15) {
			addClassmateChildIdColumns(database);
		}

		if (oldVersion <= 15 && newVersion >= 16) {
			// class_app is created beside classapp; the two are separate tables.
			createTableClassApp(database);
		}

		if (oldVersion <= 16 && newVersion >= 17) {
			createTableDiscovery(database);
		}

		if (oldVersion <= 17 && newVersion >= 18) {
			createTablePracticeHistory(database);
		}

		if (oldVersion <= 18 && newVersion >= 19) {
			createTableChildLeave(database);
		}

		if (oldVersion <= 19 && newVersion >= 20) {
			addStatusAroundColumns(database);
			addNotificationExtraColumns(database);
		}
		
		if (oldVersion <= 22 && newVersion >= 23) {
			addStatusAppPracticeStrColumn(database);
		}

		if (oldVersion <= 23 && newVersion >= 24) {
			addStatusMissionMsgColumn(database);
			createTableUserCoin(database);
		}
		
		
		// recreate these tables with their current columns
		if (oldVersion <= 24 && newVersion >= 25) {
			// Each table dropped in this block loses all its rows. Of these nine tables, only
			// child carries a trigger of its own, and recreateChildTable creates that trigger
			// again.
			recreateSettingsTable(database);
			recreateGrowbookTable(database);
			recreateClassZoneTable(database);
			recreateClassAlbumTable(database);
			recreateClassAppTable(database);
			recreateChildTable(database);
			recreateContactTable(database);
			recreateGrowTreeTable(database);
			recreateTreeAlbumTable(database);
		}

		if (oldVersion <= 25 && newVersion >= 26) {
			// The video table and the notify_video_id column come before the view rebuild because
			// notification_item_view joins on both.
			createTableVideo(database);
			addNotifyVideoIdColumn(database);
			recreateNotificationItemView(database);
			createTableTeacherInfo(database);
			createTableParentInfo(database);
		}

		if (oldVersion <= 26 && newVersion >= 27) {
			createTableExercises(database);
			addStatusExercisesColumns(database);
		}

		if (oldVersion <= 27 && newVersion >= 28) {
			addStatusAppLeaveStrColumn(database);
		}

        if (oldVersion <= 28 && newVersion >= 29) {
            // This repeats the version 11 rebuild, so stored contacts are dropped again.
            recreateContactTableAndView(database);
        }

	}

	private void recreateNotificationItemView(SQLiteDatabase database) {
		// IF EXISTS lets the rebuild run even when the view is missing.
		database.execSQL("DROP VIEW IF EXISTS notification_item_view;");
		createViewNotificationItem(database);
	}

	private void recreateSettingsTable(SQLiteDatabase database) {
		// drop the old one and then create a new one.
		database.execSQL("drop table settings;");
		// Every settings row is lost, and the table comes back with the columns and user cascade
		// of createTableSettings.
		createTableSettings(database);
	}

	private void recreateGrowbookTable(SQLiteDatabase database) {
		database.execSQL("drop table growbook;");
		// Rebuilding through createTableGrowbook is what restores NOT NULL on growbook_class_id
		// and growbook_user_id for upgraded databases.
		createTableGrowbook(database);
	}

	private void recreateClassZoneTable(SQLiteDatabase database) {
		database.execSQL("drop table classzone;");
		// Dropping classzone loses every post, and with foreign key enforcement on, the cascades
		// on favorites and comments act on those rows.
		createTableClasszone(database);
	}

	private void recreateClassAlbumTable(SQLiteDatabase database) {
		database.execSQL("drop table classalbum;");
		createTableClassalbum(database);
	}

	private void recreateClassAppTable(SQLiteDatabase database) {
		database.execSQL("drop table classapp;");
		createTableClassapp(database);
	}

	private void recreateChildTable(SQLiteDatabase database) {
		database.execSQL("drop table child;");
		createTableChild(database);
		// Dropping the table also dropped its trigger, so it is created again.
		database.execSQL("CREATE TRIGGER child_delete_trigger BEFORE DELETE ON child FOR EACH ROW " +
				"BEGIN " +
				"DELETE FROM child_class WHERE child_id = old.child_id;" +
				"DELETE FROM child_school WHERE child_id = old.child_id;" +
				"DELETE FROM child_parent WHERE child_id = old.child_id;" +
				"DELETE FROM growtree WHERE growtree_child_id = old.child_id;" +
				"DELETE FROM treealbum WHERE treealbum_child_id = old.child_id;" +
				"DELETE FROM growbook WHERE growbook_child_id = old.child_id;" +
				"END");
	}

	private void recreateContactTable(SQLiteDatabase database) {
		database.execSQL("drop table contact;");
		createTableContact(database);
	}

	private void recreateGrowTreeTable(SQLiteDatabase database) {
		database.execSQL("drop table growtree;");
		createTableGrowtree(database);
	}

	private void recreateTreeAlbumTable(SQLiteDatabase database) {
		database.execSQL("drop table treealbum;");
		createTableTreealbum(database);
	}

	private void addStatusMissionMsgColumn(SQLiteDatabase database) {
		// ALTER TABLE ADD COLUMN appends at the end of the table, so on an upgraded database the
		// status columns sit in a different order than createTableStatus gives them. Readers must
		// look columns up by name, not by position.
		database.execSQL("ALTER TABLE status ADD COLUMN mission_msg NVARCHAR");
	}

	private void addStatusAppPracticeStrColumn(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE status ADD COLUMN app_practice_str NVARCHAR;");
	}

	private void addNotificationExtraColumns(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE notification ADD COLUMN class_id INT(20);");
		database.execSQL("ALTER TABLE notification ADD COLUMN child_id INT(20);");
		database.execSQL("ALTER TABLE notification ADD COLUMN mobile VARCHAR(50);");
	}

	private void addStatusAroundColumns(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE status ADD COLUMN around TINYINT(4);");
		database.execSQL("ALTER TABLE status ADD COLUMN app_practice TINYINT(4);");
		database.execSQL("ALTER TABLE status ADD COLUMN app_leave TINYINT(4);");
	}

	private void addClassmateChildIdColumns(SQLiteDatabase database) {
		// Each ALTER fails if child_id is already present. That is why upgradeSchema guards this
		// step with oldVersion >= 5.
		database.execSQL("ALTER TABLE classmate ADD COLUMN child_id INT(20);");
		database.execSQL("ALTER TABLE classmate_parent ADD COLUMN child_id INT(20);");
	}

	private void recreateContactTableAndView(SQLiteDatabase database) {
		// Both DROPs lack IF EXISTS, so a missing view or table raises an SQLException that stops
		// the upgrade.
		database.execSQL("drop view contact_view;");
		database.execSQL("drop table contact;");
		createTableContact(database);
		createViewContact(database);
	}

	private void addUnsendTreeLocationColumns(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE unsend_tree ADD COLUMN position NVARCHAR;");
		database.execSQL("ALTER TABLE unsend_tree ADD COLUMN longitude VARCHAR;");
		database.execSQL("ALTER TABLE unsend_tree ADD COLUMN latitude VARCHAR;");
		database.execSQL("ALTER TABLE unsend_tree ADD COLUMN forward tinyint(4);");
	}

	private void addGrowbookMonthColumn(SQLiteDatabase database) {
		// SQLite rejects ADD COLUMN for a name the table already has. The failure is printed and
		// upgradeSchema goes on with its later steps, leaving the table as it was.
		try {
			database.execSQL("ALTER TABLE growbook ADD COLUMN growbook_month VARCHAR(255);");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void addGrowbookColumns(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE growbook ADD COLUMN growbook_date VARCHAR(255);");
		database.execSQL("ALTER TABLE growbook ADD COLUMN growbook_time VARCHAR(255);");
		database.execSQL("ALTER TABLE growbook ADD COLUMN growbook_str VARCHAR(255);");
		database.execSQL("ALTER TABLE growbook ADD COLUMN growbook_teacher_id INT(20);");
		database.execSQL("ALTER TABLE notify_item ADD COLUMN growbook_deleted tinyint(4);");
		// SQLite refuses ADD COLUMN ... NOT NULL without a non-null default, so these two columns
		// are added as plain nullable columns.
		database.execSQL("ALTER TABLE growbook ADD COLUMN growbook_class_id INT(20);");
		database.execSQL("ALTER TABLE growbook ADD COLUMN growbook_user_id INT(20);");
	}

	private void addNotifyItemUserColumns(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE notify_item ADD COLUMN user_id INT;");
		database.execSQL("ALTER TABLE notify_item ADD COLUMN user_name VARCHAR(50);");
		database.execSQL("ALTER TABLE notify_item ADD COLUMN user_head VARCHAR(255);");
		database.execSQL("ALTER TABLE notify_item ADD COLUMN user_sex TINYINT(4);");
		database.execSQL("ALTER TABLE notify_item ADD COLUMN user_mobile VARCHAR(50);");
	}

	private void addStatusFaqColumns(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE status ADD COLUMN faq TINYINT(4);");
		database.execSQL("ALTER TABLE status ADD COLUMN new_class_record NVARCHAR;");
	}

	private void addContactActivedColumn(SQLiteDatabase database) {
		// This runs only for databases coming from version 4 or below. The contact rebuilds in the
		// version 11, 25 and 29 steps restore the column through createTableContact.
		database.execSQL("ALTER TABLE contact ADD COLUMN actived TINYINT(4);");
	}

	private void addUserHelpFaqUrlColumns(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE user ADD COLUMN help_url VARCHAR(255);");
		database.execSQL("ALTER TABLE user ADD COLUMN faq_url VARCHAR(255);");
	}

	private void addGrowTreeLocationColumns(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE growtree ADD COLUMN position NVARCHAR;");
		database.execSQL("ALTER TABLE growtree ADD COLUMN longitude VARCHAR;");
		database.execSQL("ALTER TABLE growtree ADD COLUMN latitude VARCHAR;");
	}

	private void addClassZoneLocationColumns(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE classzone ADD COLUMN position NVARCHAR;");
		database.execSQL("ALTER TABLE classzone ADD COLUMN longitude VARCHAR;");
		// The column is spelled latidude here and in createTableClasszone. Queries must use that
		// spelling, while growtree and unsend_tree use latitude.
		database.execSQL("ALTER TABLE classzone ADD COLUMN latidude VARCHAR;");
	}

	private void addStatusNoticeColumns(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE status ADD COLUMN notice NVARCHAR;");
		database.execSQL("ALTER TABLE status ADD COLUMN new_class_feed NVARCHAR;");
		database.execSQL("ALTER TABLE status ADD COLUMN new_class_fc NVARCHAR;");
		database.execSQL("ALTER TABLE status ADD COLUMN new_tree_feed NVARCHAR;");
		database.execSQL("ALTER TABLE status ADD COLUMN new_tree_fc NVARCHAR;");
		database.execSQL("ALTER TABLE status ADD COLUMN found TINYINT(4);");
	}

	private void addNotifyPictureIdsColumn(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE notify_item ADD COLUMN notify_picture_ids VARCHAR(255);");
	}

	@Override
	public void createTableFunctionstype(SQLiteDatabase database) {
		// There is no key but the auto id, so repeated function values are kept as separate rows.
		// subfunctionstype has the same layout.
		database.execSQL("CREATE TABLE functionstype(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"function INT(20)," +
				"name VARCHAR(20)" +
				");");
	}

	@Override
	public void createTableSubfunctionstype(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE subfunctionstype(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"function INT(20)," +
				"name VARCHAR(20)" +
				");");
	}

	@Override
	public void createTableFavorites(SQLiteDatabase database) {
		// feed_id points at classzone_id. Rows follow a deleted post only through this cascade,
		// which acts when foreign key enforcement is on, because no trigger in createTrigger
		// touches favorites.
		database.execSQL("CREATE TABLE favorites(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"feed_id INT(20)," +
				"uid INT(20)," +
				"head VARCHAR(256)," +
				"FOREIGN KEY(feed_id) REFERENCES classzone(classzone_id) on delete cascade" +
				");");
	}

	@Override
	public void createTableComments(SQLiteDatabase database) {
		// Like favorites, the cascade from classzone is the only thing that removes these rows.
		// comment_id has no uniqueness, so the same comment can be stored twice.
		database.execSQL("CREATE TABLE comments(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"feed_id INT(20)," +
				"comment_id INT(20)," +
				"content VARCHAR(256)," +
				"to_user VARCHAR(256)," +
				"ctime VARCHAR(20)," +
				"uid INT(20)," +
				"name VARCHAR(256)," +
				"head VARCHAR(256)," +
				"FOREIGN KEY(feed_id) REFERENCES classzone(classzone_id) on delete cascade" +
				");");
	}

	@Override
	public void createTableNoticeGroupMembers(SQLiteDatabase database) {
		// The UNIQUE triple allows one row per member, group and user, as in group_member.
		database.execSQL("CREATE TABLE notice_group_members(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"user_id INT(20)," +
				"school_id INT(20)," +
				"group_id INT(20)," +
				"member_id INT(20)," +
				"member_name VARCHAR(256)," +
				"member_head VARCHAR(256)," +
				"member_sex TINYINT(4)," +
				"member_mobile VARCHAR(256)," +
				"member_label VARCHAR(256)," +
				"actived TINYINT(4)," +
				"UNIQUE(user_id,group_id,member_id)" +
				");");
	}

	@Override
	public void createTableTreeHouseFavorites(SQLiteDatabase database) {
		// This mirrors favorites but for growtree_id. child_delete_trigger deletes growtree rows,
		// and these rows follow only through the cascade.
		database.execSQL("CREATE TABLE tree_house_favorites(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"feed_id INT(20)," +
				"uid INT(20)," +
				"head VARCHAR(256)," +
				"FOREIGN KEY(feed_id) REFERENCES growtree(growtree_id) on delete cascade" +
				");");
	}

	@Override
	public void createTableTreeHouseComments(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE tree_house_comments(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"feed_id INT(20)," +
				"comment_id INT(20)," +
				"content VARCHAR(256)," +
				"to_user VARCHAR(256)," +
				"ctime VARCHAR(20)," +
				"uid INT(20)," +
				"name VARCHAR(256)," +
				"head VARCHAR(256)," +
				"FOREIGN KEY(feed_id) REFERENCES growtree(growtree_id) on delete cascade" +
				");");
	}

	@Override
	public void createTableSentNotice(SQLiteDatabase database) {
		// notice_id must be supplied by the caller; a second row with the same id is rejected.
		database.execSQL("CREATE TABLE sent_notice(" +
				"notice_id INT(20) NOT NULL PRIMARY KEY UNIQUE," +
				"user_id INT(20)," +
				"school_id INT(20)," +
				"words VARCHAR(256)," +
				"type TINYINT(4)," +
				"classes VARCHAR(256)," +
				"groups VARCHAR(256)," +
				"sent_num INT(20)," +
				"read_num INT(20)," +
				"created_time VARCHAR(256)," +
				"original_time VARCHAR(256)," +
				"voice_id INT(20)," +
				"video_id INT(20)," +
				"picture_ids VARCHAR(256)," +
				"send_state TINYINT(4)," +
				"scheduled_time VARCHAR(256)," +
				"canceled TINYINT(4)," +
				"is_sent TINYINT(4)," +
				"send_sms TINYINT(4)" +
				");");
	}

	@Override
	public void createTableClassmate(SQLiteDatabase database) {
		// class_trigger_delete does not touch this table, so rows follow a deleted class only
		// through the cascade when foreign key enforcement is on.
		database.execSQL("CREATE TABLE classmate(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"class_id INT(20)," +
				"school_id INT(20)," +
				"name VARCHAR(256)," +
				"sex TINYINT(4)," +
				"parent_ids VARCHAR(256)," +
				"actived TINYINT(4)," +
				"head VARCHAR(256)," +
				"child_id INT(20)," +
				"FOREIGN KEY(class_id) REFERENCES class(class_id) on delete cascade" +
				");");
		// FamilyDbQuery.loadClassmatesByClass also reads the student's user id, which the table lacks: added empty.
		database.execSQL("ALTER TABLE classmate ADD COLUMN student_user_id INT(20);");
	}

	@Override
	public void createTableClassmateParent(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE classmate_parent(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"class_id INT(20)," +
				"student_id INT(20)," +
				"parent_id INT(20)," +
				"name VARCHAR(256)," +
				"mobile TINYINT(4)," +
				"head VARCHAR(256)," +
				"actived TINYINT(4)," +
				"relation VARCHAR(256)," +
				"child_id INT(20)," +
				"FOREIGN KEY(class_id) REFERENCES class(class_id) on delete cascade" +
				");");
	}

	@Override
	public void createTableSentNoticeDatail(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE sent_notice_datail(" +
				"id INT(20) NOT NULL PRIMARY KEY UNIQUE," +
				"words VARCHAR(256)," +
				"voice_id INT(20)," +
				"picture_ids VARCHAR(256)," +
				"video_id INT(20)," +
				"classes VARCHAR(256)," +
				"groups VARCHAR(256)," +
				"sent_num INT(20)," +
				"read_num INT(20)," +
				"canceled TINYINT(4)," +
				"is_sent TINYINT(4)," +
				"time_to_send VARCHAR(256)" +
				");");
	}

	@Override
	public void createTableUnsentNotice(SQLiteDatabase database) {
		// _id is assigned by SQLite. Local file paths for voice, picture and video are stored next
		// to the ids of the same media.
		database.execSQL("CREATE TABLE unsent_notice(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"user_id INT(20)," +
				"school_id INT(20)," +
				"words VARCHAR(256)," +
				"type TINYINT(4)," +
				"classes VARCHAR(256)," +
				"groups VARCHAR(256)," +
				"sent_num INT(20)," +
				"created_time VARCHAR(256)," +
				"voice_path VARCHAR(256)," +
				"voice_second INT(20)," +
				"voice_id INT(20)," +
				"picture_path VARCHAR(256)," +
				"picture_ids VARCHAR(256)," +
				"video_path VARCHAR(256)," +
				"video_second INT(20)," +
				"video_cover_path VARCHAR(256)," +
				"video_id INT(20)," +
				"send_state TINYINT(4)," +
				"scheduled_time VARCHAR(256)," +
				"send_sms TINYINT(4)" +
				");");
	}

	@Override
	public void createTableSentExercises(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE sent_exercises(" +
				"id INT(20) NOT NULL PRIMARY KEY UNIQUE," +
				"eid INT(20)," +
				"school_id INT(20)," +
				"uid INT(20)," +
				"course INT(20)," +
				"course_name VARCHAR(256)," +
				"ctime VARCHAR(256)," +
				"mtime VARCHAR(256)," +
				"etype TINYINT(4)," +
				"enums INT(20)," +
				"unread TINYINT(4)," +
				"sms TINYINT(4)," +
				"reply_close TINYINT(4)," +
				"reply_close_ctime VARCHAR(256)," +
				"class_ids VARCHAR(256)," +
				"classes_data VARCHAR(256)," +
				"publish_num INT(20)," +
				"reply_num INT(20)," +
				"marking_num INT(20)," +
				"read_num INT(20)," +
				"status TINYINT(4)," +
				"words VARCHAR(256)," +
				"voice_id INT(20)," +
				"picture_ids VARCHAR(256)," +
				"answer_words VARCHAR(256)," +
				"answer_voice_id INT(20)," +
				"answer_picture_ids VARCHAR(256)" +
				");");
	}

	@Override
	public void createTableUnsendExercises(SQLiteDatabase database) {
		// _id is assigned by SQLite, while id is a separate plain column with no uniqueness.
		database.execSQL("CREATE TABLE unsend_exercises(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"id INT(20)," +
				"user_id INT(20)," +
				"school_id INT(20)," +
				"etype TINYINT(4)," +
				"enums INT(20)," +
				"sms TINYINT(4)," +
				"status TINYINT(4)," +
				"words VARCHAR(256)," +
				"voice_path VARCHAR(256)," +
				"voice_second INT(20)," +
				"voice_id INT(20)," +
				"picture_path VARCHAR(256)," +
				"picture_ids VARCHAR(256)," +
				"course_name VARCHAR(256)," +
				"create_time VARCHAR(256)," +
				"class_ids VARCHAR(256)," +
				"reply_close TINYINT(4)," +
				"reply_close_ctime VARCHAR(256)," +
				"answer_words VARCHAR(256)," +
				"answer_voice_time INT(20)," +
				"answer_voice_path VARCHAR(256)," +
				"answer_voice_id INT(20)," +
				"answer_pic_seqs VARCHAR(256)," +
				"answer_picture_ids VARCHAR(256)" +
				");");
	}

	@Override
	public void createTableClassApp(SQLiteDatabase database) {
		// With the UNIQUE pair, inserting the same app for the same child a second time fails
		// unless the caller picks a conflict strategy such as replace.
		database.execSQL("CREATE TABLE class_app(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"child_id INT(20)," +
				"app_id INT(20)," +
				"app_name VARCHAR(256)," +
				"app_icon VARCHAR(256)," +
				"app_url VARCHAR(256)," +
				"UNIQUE(child_id,app_id), " +
				"FOREIGN KEY(child_id) REFERENCES child(child_id) on delete cascade" +
				");");
	}

	@Override
	public void createTableDiscovery(SQLiteDatabase database) {
		// The UNIQUE triple allows one entry per child, type and name. For example, child 5 can
		// have name "x" under types 1 and 2, but not twice under type 1.
		database.execSQL("CREATE TABLE discovery(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"child_id INT(20)," +
				"type INT(20)," +
				"name VARCHAR(256)," +
				"icon VARCHAR(256)," +
				"url VARCHAR(256)," +
				"section INT(20)," +
				"UNIQUE(child_id,type,name), " +
				"FOREIGN KEY(child_id) REFERENCES child(child_id) on delete cascade" +
				");");
	}

	@Override
	public void createTablePracticeHistory(SQLiteDatabase database) {
		// The column is named pratice_id. The UNIQUE triple keeps one row per practice, child and
		// class.
		database.execSQL("CREATE TABLE practice_history(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"pratice_id INT(20)," +
				"child_id INT(20)," +
				"class_id INT(20)," +
				"uid INT(20)," +
				"ctime VARCHAR(256)," +
				"publish_num INT(20)," +
				"fav INT(20)," +
				"ptype INT(20)," +
				"course_id INT(20)," +
				"course_name VARCHAR(255)," +
				"words VARCHAR(1024)," +
				"uname VARCHAR(255)," +
				"voice_ids VARCHAR(255)," +
				"picture_ids VARCHAR(255)," +
				"classes VARCHAR(1024)," +
				"UNIQUE(pratice_id,child_id,class_id), " +
				"FOREIGN KEY(child_id) REFERENCES child(child_id) on delete cascade" +
				");");
	}

	@Override
	public void createTableTeacherLeave(SQLiteDatabase database) {
		// Nothing is unique here but the auto id, so repeated inserts for the same school and
		// dk_date add rows.
		database.execSQL("CREATE TABLE teacher_leave(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"school_id INT(20)," +
				"ym INT(20)," +
				"dk_date INT(20)," +
				"start_time_hi VARCHAR(256)," +
				"start_time_region VARCHAR(256)," +
				"end_time_hi VARCHAR(256)," +
				"end_time_region VARCHAR(256)" +
				");");
	}

	@Override
	public void createTableUnsendClasszone(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE unsend_classzone(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"user_id INT(20)," +
				"user_logo VARCHAR(256)," +
				"school_id INT(20)," +
				"class_id INT(20)," +
				"verify VARCHAR(256)," +
				"picture_count INT(20)," +
				"picture_name VARCHAR(256)," +
				"picture_path VARCHAR(256)," +
				"words VARCHAR(256)," +
				"time VARCHAR(256)," +
				"sending TINYINT(4)," +
				"position VARCHAR(256)," +
				"longitude VARCHAR(256)," +
				"latitude VARCHAR(256)" +
				");");
	}

	@Override
	public void createTableUnsharedPicture(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE unshared_picture(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"user_id INT(20)," +
				"school_id INT(20)," +
				"class_id INT(20)," +
				"student_id INT(20)," +
				"send_to INT(20)," +
				"verify VARCHAR(256)," +
				"picture_count INT(20)," +
				"picture_name VARCHAR(256)," +
				"picture_path VARCHAR(256)," +
				"words VARCHAR(256)," +
				"time VARCHAR(256)," +
				"sending TINYINT(4)," +
				"sync_album TINYINT(4)" +
				");");
	}

	@Override
	public void createTableChildLeave(SQLiteDatabase database) {
		// leave_date is declared LONG, which gives NUMERIC affinity. The UNIQUE triple allows one
		// row per child, class and date, so a second row for child 5, class 10 and the same
		// leave_date is rejected.
		database.execSQL("CREATE TABLE child_leave(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"school_id INT(20)," +
				"child_id INT(20)," +
				"class_id INT(20)," +
				"leave_date LONG," +
				"arrive_time VARCHAR(256)," +
				"leave_time VARCHAR(256)," +
				"words VARCHAR(256)," +
				"status INT(20)," +
				"UNIQUE(child_id,class_id,leave_date), " +
				"FOREIGN KEY(child_id) REFERENCES child(child_id) on delete cascade" +
				");");
	}

	@Override
	public void createTableUserCoin(SQLiteDatabase database) {

		// coin_id is INTEGER PRIMARY KEY, an alias of the rowid, so SQLite assigns it when an
		// insert leaves it out, unlike the INT(20) keys of other tables.
		database.execSQL("CREATE TABLE user_coin("+
				"coin_id INTEGER PRIMARY KEY," +
				"user_id INT(20)," +
				"title VARCHAR(255)," +
				"ctime VARCHAR(255)," +
				"num INT(20)," +
				"total_coin INTEGER," +
				"earn_url VARCHAR(255)," +
				"exchange_url VARCHAR(255)," +
				"FOREIGN KEY(user_id) REFERENCES user(user_id) on delete cascade" +
				");");
	}

	@Override
	public void createTableVideo(SQLiteDatabase database) {

		// video_id has no uniqueness, so notification_item_view can yield one row per matching
		// video row. For example, two video rows with video_id 8 double a notify_item row whose
		// notify_video_id is 8.
		database.execSQL("CREATE TABLE video(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"video_id INT(20)," +
				"video_second INT(10)," +
				"video_url VARCHAR(255)," +
				"video_path VARCHAR(255)," +
				"video_time VARCHAR(20)," +
				"video_size INT(10)," +
				"cover_width INT(10)," +
				"cover_height INT(10)," +
				"cover_url VARCHAR(255)," +
				"cover_path VARCHAR(255)" +
				");");
	}

	private void addNotifyVideoIdColumn(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE notify_item ADD COLUMN notify_video_id INT(20);");
	}

	@Override
	public void createTable55(SQLiteDatabase database) {
	}

	@Override
	public void createTable56(SQLiteDatabase database) {
	}

	@Override
	public void createTableTeacherInfo(SQLiteDatabase database) {
		// uid must be supplied by the caller; parent_info uses the same keying.
		database.execSQL("CREATE TABLE teacher_info(" +
				"uid INT(20) NOT NULL PRIMARY KEY UNIQUE," +
				"name VARCHAR(256)," +
				"head VARCHAR(256)," +
				"schools NVARCHAR" +
				");");
	}

	@Override
	public void createTableParentInfo(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE parent_info(" +
				"uid INT(20) NOT NULL PRIMARY KEY UNIQUE," +
				"name VARCHAR(256)," +
				"head VARCHAR(256)," +
				"children NVARCHAR" +
				");");
	}

	@Override
	public void createTable59(SQLiteDatabase database) {
	}

	@Override
	public void createTable60(SQLiteDatabase database) {
	}

	@Override
	public void createTableExercises(SQLiteDatabase database) {
		// The table name is held in a local variable only to build the statement.
		String exercise_table = "exercises";
		database.execSQL("CREATE TABLE "+exercise_table+"(" +
				"id INT(20) NOT NULL PRIMARY KEY UNIQUE," +
				"child_id INT(20)," +
				"class_id INT(20)," +
				"eid INT(20)," +
				"date_time VARCHAR(100)," +
				"course INT(20)," +
				"s_answer NVARCHAR(10240)," +
				"mark_detail NVARCHAR(10240)," +
				"unread_t INT(20)," +
				"unread_s INT(20)," +
				"status INT(20)," +
				"ctime VARCHAR(100)," +
				"mtime VARCHAR(100)," +
				"s_answer_time VARCHAR(100)," +
				"p_delete INT(20)," +
				"enums INT(20)," +
				"etype INT(20)," +
				"reply_close INT(20)," +
				"reply_close_ctime VARCHAR(100)," +
				"course_name NVARCHAR(256)," +
				"question_words NVARCHAR(1024)," +
				"question_voice_id INT(20)," +
				"question_pics_id INT(20)," +
				"is_new INT(20)," +
				"teacher_id INT(20)," +
				"teacher_name NVARCHAR(256)," +
				"teacher_avatar NVARCHAR(1024)," +
				"answer_changed INT(20)"+
				");");
	}

	private void addStatusExercisesColumns(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE status ADD COLUMN app_exercises TINYINT(4);");
		database.execSQL("ALTER TABLE status ADD COLUMN app_exercises_str NVARCHAR;");
	}

	private void addStatusAppLeaveStrColumn(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE status ADD COLUMN app_leave_str NVARCHAR;");
	}
}
