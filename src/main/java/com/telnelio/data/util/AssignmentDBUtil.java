/*
 * Reads and writes assignment rows through the app's content provider: single rows, id lists and
 * filtered lists, inserts, and single-column rewrites of state, status, round, progress counts and
 * timestamps. Most methods read the user id from OldPreferences and add it to the match.
 * getAll(Context), deleteAll, update and updateAllDownloadState reach rows of every user. The
 * numeric state column is set to 1 or 2 on insert and to 5 by delete and selectiveDelete.
 * resetDownloadStates moves it from 3 or 4 back to 1. selectiveDelete ends by calling getLearnerId
 * and updateState.
 */
package com.telnelio.data.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telnelio.data.entity.Assignment;
import com.telnelio.data.entity.PutRoundResult;
import com.telnelio.data.resolver.AssignmentColumns;
import com.telnelio.utils.Constants;
import com.telnelio.utils.FileUtils;
import com.telnelio.utils.OldPreferences;
import com.telnelio.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

public class AssignmentDBUtil {

    /**
     * Returns the first row for the current user and id. When nothing matches it returns a new
     * empty Assignment rather than null, so a null check cannot detect absence.
     */
    public static Assignment get(Context context, String assignmentId) {
        Integer userId = OldPreferences.getUserIdDb(context);
        Cursor cursor = context
                .getContentResolver()
                .query(AssignmentColumns.getCONTENT_URI(Constants.getAppAuthority(context)), null,
                        "user_id = ? AND assignment_id = ?",
                        new String[] { String.valueOf(userId), assignmentId }, null);
        Assignment assignment = new Assignment();
        if (cursor != null && cursor.moveToFirst()) {
            assignment = Assignment.createFromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return assignment;
    }

    /**
     * Looks up the stored user id and delegates to the three-argument overload.
     */
    public static Assignment getFromView(Context context, String assignmentId) {
        Integer userId = OldPreferences.getUserIdDb(context);
        return getFromView(context, assignmentId, userId.intValue());
    }

    /**
     * Same lookup as get, but against the view URI and built with createFromViewCursor. The caller
     * supplies the user id, and an empty Assignment comes back when no row matches.
     */
    public static Assignment getFromView(Context context, String assignmentId, int userId) {
        Cursor cursor = context
                .getContentResolver()
                .query(AssignmentColumns.getViewCONTENT_URI(Constants.getAppAuthority(context)),
                        null,
                        "user_id = ? AND assignment_id = ?",
                        new String[] { String.valueOf(userId), assignmentId }, null);
        Assignment assignment = new Assignment();
        if (cursor != null && cursor.moveToFirst()) {
            assignment = Assignment.createFromViewCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return assignment;
    }

    /**
     * Only assignment_id is projected, so column 0 is that id. An empty list comes back when no
     * row matches.
     */
    public static List<String> getAllIds(Context context,String curriculumId){
        Integer userId = OldPreferences.getUserIdDb(context);
        Cursor cursor = context
                .getContentResolver()
                .query(AssignmentColumns.getCONTENT_URI(Constants.getAppAuthority(context)), new String[]{"assignment_id"},
                        "user_id = ? AND curriculum_id = ?",
                        new String[] { String.valueOf(userId), curriculumId }, null);
        List<String> assignmentIds = new ArrayList<>();
        if(cursor != null && cursor.moveToFirst()){
            do{
                assignmentIds.add(cursor.getString(0));
            }while (cursor.moveToNext());
        }
        if(cursor != null){
            cursor.close();
        }
        return assignmentIds;
    }

    /**
     * No selection is passed, so rows of every user are returned.
     */
    public static List<Assignment> getAll(Context context) {
        Cursor cursor = context.getContentResolver().query(AssignmentColumns.getCONTENT_URI(Constants.getAppAuthority(context)), null, null, null, null);
        List<Assignment> assignmentList = new ArrayList<Assignment>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Assignment assignment = Assignment.createFromCursor(cursor);
                assignmentList.add(assignment);

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return assignmentList;
    }

    /**
     * Each item is inserted on its own, and any exception is printed and swallowed, so one failing
     * item does not stop the rest.
     */
    public static void insert(Context context, List<Assignment> assignmentList) {
        for (Assignment assignment : assignmentList) {
            try {
                insert(context,assignment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * State becomes 2 only when the module's resource directory exists on disk and ModuleDBUtil
     * also finds the module row. If either check fails the row gets 1; for example, a module whose
     * folder exists but has no row is inserted with state 1.
     */
    public static void insert(Context context, Assignment assignment) {
        Integer userId = OldPreferences.getUserIdDb(context);
        assignment.userId = userId;

        // Check if content item exists in downloaded directory and db
        if(FileUtils.doesResourceDirectoryExist(context, assignment.moduleId) && ModuleDBUtil.get(context, assignment.moduleId) != null){
            assignment.state = 2;
        } else {
            assignment.state = 1;
        }

        context.getContentResolver().insert(AssignmentColumns.getCONTENT_URI(Constants.getAppAuthority(context)),
                Assignment.getValues(assignment));
    }

    /**
     * The where clause matches on assignment_id alone, so a row with that id is updated for any
     * user. userId is still set on the object before its update values are built.
     */
    public static void update(Context context, Assignment assignment) {
        Integer userId = OldPreferences.getUserIdDb(context);
        assignment.userId = userId;

        context.getContentResolver().update(AssignmentColumns.getCONTENT_URI(Constants.getAppAuthority(context)),
                Assignment.getUpdateValues(assignment), "assignment_id = ?",
                new String[] { assignment.assignmentId });
    }

    public static void updateState(Context context, String assignmentId, int state) {
        Integer userId = OldPreferences.getUserIdDb(context);
        ContentValues values = new ContentValues();
        values.put("state", state);
        context.getContentResolver().update(
                AssignmentColumns.getCONTENT_URI(Constants.getAppAuthority(context)),
                values,
                "user_id = ? AND assignment_id = ?",
                new String[] { String.valueOf(userId), assignmentId });
    }

    /**
     * Status is stored as the enum constant's name, the same form the other queries here compare
     * against.
     */
    public static void updateStatus(Context context, String assignmentId, Assignment.Status status) {
        Integer userId = OldPreferences.getUserIdDb(context);
        ContentValues values = new ContentValues();
        values.put("status", status.name());
        context.getContentResolver().update(AssignmentColumns.getCONTENT_URI(Constants.getAppAuthority(context)), values,
                "user_id = ? AND assignment_id = ?",
                new String[] { String.valueOf(userId), assignmentId });
    }

    public static void updateRoundNumber(Context context, String assignmentId, int roundNo) {
        Integer userId = OldPreferences.getUserIdDb(context);
        ContentValues values = new ContentValues();
        values.put("round", roundNo);
        context.getContentResolver().update(
                AssignmentColumns.getCONTENT_URI(Constants.getAppAuthority(context)),
                values,
                "user_id = ? AND assignment_id = ?",
                new String[] { String.valueOf(userId), assignmentId });
    }

    /**
     * Sets has_chart_data to 1 and copies the round result's counts, writing misinformedCount into
     * the incorrect column. Status becomes COMPLETED only when isComplete is true; otherwise the
     * stored status is left as it was.
     */
    public static void updateOverallProgress(Context context, String assignmentId,
            PutRoundResult putRoundResult) {

        Integer userId = OldPreferences.getUserIdDb(context);
        ContentValues values = new ContentValues();
        values.put("has_chart_data", 1);
        values.put("total_learning_units", putRoundResult.totalLearningUnitCount);
        values.put("twice_correct", putRoundResult.twiceCorrectCount);
        values.put("once_correct", putRoundResult.onceCorrectCount);
        values.put("unseen", putRoundResult.unseenCount);
        values.put("in_progress", putRoundResult.inProgressCount);
        values.put("incorrect", putRoundResult.misinformedCount);
        values.put("algorithm", putRoundResult.algorithmRequiresTwiceCorrect);
        if(putRoundResult.isComplete){
            values.put("status",Assignment.Status.COMPLETED.toString());
        }
        context.getContentResolver().update(AssignmentColumns.getCONTENT_URI(Constants.getAppAuthority(context)), values,
                "user_id = ? AND assignment_id = ?",
                new String[] { String.valueOf(userId), assignmentId });
    }



    /**
     * No selection is given, so rows of every user are deleted. Returns true only when at least
     * one row was removed.
     */
    public static boolean deleteAll(Context context) {
        int rowsDeleted = context.getContentResolver().delete(AssignmentColumns.getCONTENT_URI(Constants.getAppAuthority(context)),
                null, null);
        if (rowsDeleted > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps the row and sets its state to 5, the value that updateDownloadState and
     * updateAllDownloadState skip.
     */
    public static void delete(Context context, String assignmentId) {
        Integer userId = OldPreferences.getUserIdDb(context);
        ContentValues values = new ContentValues();
        values.put("state", 5);
        context.getContentResolver().update(
                AssignmentColumns.getCONTENT_URI(Constants.getAppAuthority(context)),
                values,
                "user_id = ? AND assignment_id = ?",
                new String[] { String.valueOf(userId), assignmentId });
    }

    /**
     * Starts with the given id as the result. When get returns an assignment, the method searches
     * the current user's rows for the same module that are not REFRESHER and have status
     * COMPLETED, and returns the first one's id. For example, a refresher R on module M next to a
     * completed non-refresher L on M yields L; with no such row, R is returned.
     */
    public static String getLearnerId(Context context, String assignmentId) {
        Integer userId = OldPreferences.getUserIdDb(context);
        Assignment assignment = get(context, assignmentId);
        String learnerId = assignmentId;
        if (assignment != null) {
            Cursor cursor = context.getContentResolver().query(
                    AssignmentColumns.getCONTENT_URI(Constants.getAppAuthority(context)),
                    new String[] { "assignment_id" },
                    "user_id = ? AND module_id = ? AND assignment_type <> ? AND status = ?",
                   new String[] { String.valueOf(userId), assignment.moduleId,
                            Assignment.AssignmentType.REFRESHER.toString(), Assignment.Status.COMPLETED.name() }, null);
            if (cursor != null && cursor.moveToFirst()) {
                learnerId = cursor.getString(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return learnerId;
    }

    /**
     * Sets state on every current-user assignment of the module except those already at 5, so rows
     * marked by delete keep that marker.
     */
    public static void updateDownloadState(Context context, String moduleId, int state) {
        Integer userId = OldPreferences.getUserIdDb(context);
        ContentValues values = new ContentValues();
        values.put("state", state);
        context.getContentResolver().update(
                AssignmentColumns.getCONTENT_URI(Constants.getAppAuthority(context)),
                values,
                "module_id = ? AND state <> ? AND user_id = ?",
                new String[] { moduleId, String.valueOf(5),
                        String.valueOf(userId) });
    }

    /**
     * Same rule as updateDownloadState, but across all modules and all users, since no user_id
     * condition is given.
     */
    public static void updateAllDownloadState(Context context, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        context.getContentResolver().update(
                AssignmentColumns.getCONTENT_URI(Constants.getAppAuthority(context)),
                values,
                "state <> ?",
                new String[] { String.valueOf(5) });
    }

    /**
     * Moves the current user's rows in state 3 or 4 back to 1. A null or empty list resets every
     * such row; otherwise the listed ids are excluded through a NOT IN clause.
     */
    public static void resetDownloadStates(Context context, List<String> assignmentIds) {
        Integer userId = OldPreferences.getUserIdDb(context);
        if (assignmentIds == null || assignmentIds.size() == 0) {
            ContentValues values = new ContentValues();
            values.put("state", 1);
            context.getContentResolver().update(
                    AssignmentColumns.getCONTENT_URI(Constants.getAppAuthority(context)),
                    values,
                    "user_id = ? AND (state = ? OR state = ?)",
                    new String[] { String.valueOf(userId),
                            String.valueOf(3),
                            String.valueOf(4) });
        } else {
            String selection = "";
            // The first three slots hold the user id, 3 and 4, so ids start at index 3. For ids a
            // and b the args become [user, 3, 4, a, b].
            String[] args = new String[assignmentIds.size() + 3];
            args[0] = String.valueOf(userId);
            args[1] = String.valueOf(3);
            args[2] = String.valueOf(4);
            // one placeholder per id for the NOT IN clause
            for (int i = 0; i < assignmentIds.size(); i++) {
                args[i + 3] = assignmentIds.get(i);
                selection += "?,";
            }
            // Drops the trailing comma, turning "?,?," into "?,?". The list is non-empty in this
            // branch, so a comma is present.
            selection = selection.substring(0, selection.lastIndexOf(","));
            ContentValues values = new ContentValues();
            values.put("state", 1);
            context.getContentResolver().update(
                    AssignmentColumns.getCONTENT_URI(Constants.getAppAuthority(context)),
                    values,
                    "user_id = ? AND (state = ? OR state = ?) AND assignment_id NOT IN (" + selection
                            + ")", args);
        }
    }

    /**
     * Applies the same progress value to every current-user assignment of the module.
     */
    public static void updateDownloadProgress(Context context, String moduleId, int progress) {
        Integer userId = OldPreferences.getUserIdDb(context);
        ContentValues values = new ContentValues();
        values.put("download_progress", progress);
        context.getContentResolver().update(
                AssignmentColumns.getCONTENT_URI(Constants.getAppAuthority(context)),
                values,
                "user_id = ? AND module_id = ?",
                new String[] { String.valueOf(userId), moduleId });
    }

    /**
     * The user id and curriculum id travel in the URI rather than in a selection. Rows with status
     * DELETED are left out. ASSESSMENT assignments are kept only when showAssesmentAssignmnet is
     * true.
     */
    public static List<Assignment> getAll(Context context, String mParentId,boolean showAssesmentAssignmnet) {
        int userId = OldPreferences.getUserIdDb(context);
        Cursor cursor;

        cursor = context.getContentResolver().query(
                AssignmentColumns.getAssigmentsByCurriculumIdUri(Constants.getAppAuthority(context), userId, mParentId),
                null, null, null, null);

        List<Assignment> assignmentList = new ArrayList<Assignment>();

        while (cursor.moveToNext()) {
            Assignment assignment = Assignment.createFromAssigmentCurriculumCursor(cursor);
            // Don't include deleted assignments from list.
            if (!assignment.getStatus().equals(Assignment.Status.DELETED)) {
                if(showAssesmentAssignmnet){
                    assignmentList.add(assignment);
                } else {
                   if(assignment.assignmentType != Assignment.AssignmentType.ASSESSMENT) {
                        assignmentList.add(assignment);
                    }
                }
            }
        }
        cursor.close();

        return assignmentList;
    }

    /**
     * First sets state 5 on the current user's assignments of the module whose status is CANCELED,
     * COMPLETED or EXPIRED. It then rereads every row of that module, including the ones just
     * marked, to decide whether the final step runs.
     */
    public static void selectiveDelete(Context context,String assignmentByModuleId, String learnerId){
        Integer userId = OldPreferences.getUserIdDb(context);

        ContentValues values = new ContentValues();
        values.put("state",5);
        context.getContentResolver().update(AssignmentColumns.getCONTENT_URI(Constants.getAppAuthority(context)),
                values,
                "user_id = ? AND module_id = ? AND (status == ? OR status == ? OR status == ?)",
                new String[]{String.valueOf(userId),assignmentByModuleId,
                        Assignment.Status.CANCELED.name(),Assignment.Status.COMPLETED.name(),Assignment.Status.EXPIRED.name()});

        Cursor cursor = context.getContentResolver().query(
                AssignmentColumns.getCONTENT_URI(Constants.getAppAuthority(context)),
                null,
                "user_id = ? AND module_id = ?",
                new String[] { String.valueOf(userId), assignmentByModuleId }, null);
        // Stays null until a row is read, and turns false once any status differs from COMPLETED.
        // An empty module therefore leaves it null, which Boolean.TRUE.equals treats as not all
        // completed.
        Boolean areAllcoompleted = null;
        while (cursor.moveToNext()){
            Assignment assignment = Assignment.createFromCursor(cursor);
            if(areAllcoompleted == null){
                areAllcoompleted = assignment.status.equals(Assignment.Status.COMPLETED);
            } else {
                areAllcoompleted = areAllcoompleted && assignment.status.equals
                        (Assignment.Status.COMPLETED);
            }
        }
        if(cursor != null){
            cursor.close();
        }
        // learnerId is passed to getLearnerId as an assignment id. State 2 therefore lands on the
        // completed non-refresher assignment it finds for that module or, failing that, on
        // learnerId itself.
        if(Boolean.TRUE.equals(areAllcoompleted)){
            String assignmentId = getLearnerId(context,learnerId);
            updateState(context,assignmentId, 2);
        }
    }

    /**
     * Writes only the start timestamp of the current user's row for this assignment.
     */
    public static void updateStartAssignmentTimestamp(Context context,String assignmentId,Long timestamp){

        Integer userId = OldPreferences.getUserIdDb(context);
        ContentValues convalues = new ContentValues();
        convalues.put("start_assignment_timestamp",timestamp);
        context.getContentResolver().update(AssignmentColumns.getCONTENT_URI(Constants.getAppAuthority(context)),convalues,
                "user_id = ? AND assignment_id=?", new String[]{String.valueOf(userId),assignmentId});

    }


    /**
     * Mirrors updateStartAssignmentTimestamp for the end timestamp column.
     */
    public static void updateEndAssignmentTimestamp(Context context,String assignmentId,Long timestamp){

        Integer userId = OldPreferences.getUserIdDb(context);
        ContentValues convalues = new ContentValues();
        convalues.put("end_assignment_timestamp",timestamp);
        context.getContentResolver().update(AssignmentColumns.getCONTENT_URI(Constants.getAppAuthority(context)),convalues,
                "user_id = ? AND assignment_id=?", new String[]{String.valueOf(userId),assignmentId});

    }
}
