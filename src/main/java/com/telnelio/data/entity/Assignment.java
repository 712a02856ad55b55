/*
 * Holds one assignment for a user: identity, type and status, curriculum and module links,
 * download state and progress, learning-unit counts and start and end timestamps. Two mappings
 * exist side by side: marshall and unmarshall round-trip six fields through ContentValues under
 * short keys, while getValues, getUpdateValues and three cursor readers use database column names.
 * Each reader expects its own set of columns, and fields a reader skips keep their defaults of 0,
 * false or null. Both enums are stored by constant name and parsed back with valueOf, so stored
 * text must match a constant exactly, case included.
 */
package com.telnelio.data.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class Assignment implements Serializable 
{
    /**
     * Fixed explicitly so serialized instances keep deserializing after compatible edits to the
     * class; changing it makes earlier serialized data unreadable.
     */
    private static final long serialVersionUID = 8966796058553298107L;
    /**
     * Keys used only by marshall and unmarshall, not database column names; both methods read the
     * same statics, so a key change affects writing and reading together.
     */
    private static String sKeyAssignmentId = "AssignmentId";
    private static String sKeyAssignmentType = "AssignmentType";
    private static String sKeyAssignmentName = "AssignmentName";
    private static String sKeyModuleId= "ModuleId";
    private static String sKeyStatus = "Status";
    private static String sKeyExpirationDate = "ExpirationDate";
    /**
     * Refers to the state of the assignment as a File
     */
    public static final int STATE_NOT_DOWNLOADED = 1;
    /**
     * Codes for the state field, written as they are to the state column by getValues and read
     * back by every cursor reader. They run from 1 to 5, so the 0 a new object starts with matches
     * none of them.
     */
    public static final int STATE_DOWNLOADED = 2;
    public static final int STATE_DOWNLOADING = 3;
    public static final int STATE_UNPACKING = 4;
    public static final int STATE_DELETED = 5;
    
    /**
     * Kept only in memory: no mapping here writes or reads it, though as a non-transient field it
     * is carried by Java serialization.
     */
    private boolean mResumeDownloadTracking;

    /**
     * Boxed, so getValues puts an explicit null for user_id when it is unset; the cursor readers
     * fill it from an int column.
     */
    public Integer userId; 
    public String assignmentId;
    public AssignmentType assignmentType;
    public String curriculumDescription;
    public String curriculumName;
    public String moduleId;
    public Status status;
    public String expirationDate;    
    public int round;
    public int state;
    /**
     * These four totals are not touched by any mapping here, so only direct assignment changes
     * them from 0.
     */
    public int downloadProgress = 0;
    public int totalIncorrect = 0;
    public int totalDontKnowYet = 0;
    public int totalOneAnswerCorrect = 0;
    public int totalCorrect = 0;
    public String curriculumId;
    public String curriculumParentId;
    public String breadcrumb;
    public int totalLearningUnitCount;
    public int twiceCorrectCount;
    public boolean hasChartData;
    public int onceCorrectCount;
    public int unseenCount;
    public int inProgressCount;
    /**
     * Boxed and left null by every reader except createFromCursor; getAssignmentHours unboxes
     * both, so they must be set before it is called.
     */
    public Long start_assignment_timestamp;
    public Long end_assignment_timestamp;
    public int algorithmRequiresTwiceCorrect;
    public int inCorrectCount;
    public String assignmentKey;

    /**
     * Written with toString and read with valueOf, so renaming a constant makes valueOf throw for
     * rows that hold the old name.
     */
    public enum AssignmentType
    {
        LEARNING, REFRESHER,ASSESSMENT
    }
    
    public enum Status
    {
        IN_PROGRESS, NOT_STARTED, COMPLETED, CANCELED, EXPIRED, DELETED
    }

    public Assignment()
    {
    }
    
    /**
     * Copies only curriculum name, id, parent id and description plus module id and key; id, type,
     * status, state, round and counts stay at defaults, and a null argument throws
     * NullPointerException.
     */
    public Assignment(Assignment assignment)
    {
        this.curriculumName = assignment.curriculumName;
        this.curriculumId = assignment.curriculumId;
        this.curriculumParentId = assignment.curriculumParentId;
        this.curriculumDescription = assignment.curriculumDescription;
        this.moduleId = assignment.moduleId;
        this.assignmentKey = assignment.assignmentKey;
    }

    /**
     * The assignment name goes into curriculumName, the same field that getAssignmentName,
     * setAssignmentName and the name column of the view readers use.
     */
    public Assignment(String assignmentId, AssignmentType assignmentType, String assignmentName, String moduleId,
            Status status, String expirationDate)
    {
        super();
        this.assignmentId = assignmentId;
        this.assignmentType = assignmentType;
        this.curriculumName = assignmentName;
        this.moduleId = moduleId;
        this.status = status;
        this.expirationDate = expirationDate;
    }
    
    public String getAssignmentId()
    {
        return assignmentId;
    }

    public void setAssignmentId(String assignmentId)
    {
        this.assignmentId = assignmentId;
    }

    public AssignmentType getAssignmentType()
    {
        return assignmentType;
    }

    public void setAssignmentType(AssignmentType assignmentType)
    {
        this.assignmentType = assignmentType;
    }

    public String getAssignmentName()
    {
        return curriculumName;
    }

    public void setAssignmentName(String assignmentName)
    {
        this.curriculumName = assignmentName;
    }

    public Status getStatus()
    {
        return status;
    }

    public void setStatus(Status status)
    {
        this.status = status;
    }

    public String getExpirationDate()
    {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate)
    {
        this.expirationDate = expirationDate;
    }

    public String getModuleId()
    {
        return moduleId;
    }

    public void setModuleId(String moduleId)
    {
        this.moduleId = moduleId;
    }
    
    /**
     * A null status throws NullPointerException, as it is after either of the first two
     * constructors.
     */
    public boolean isComplete()
    {
        return status.equals(Status.COMPLETED);
    }
    
    public String getAlternateKey()
    {
        return assignmentKey;
    }
    
    public void setAlternateKey(String alternateKey)
    {
        this.assignmentKey = alternateKey;
    }
    
    /**
     * Writes the six constructor fields under the short keys, with type and status as constant
     * names; a null type or status throws before anything is returned.
     */
    public static ContentValues marshall(Assignment assignment)
    {
        ContentValues result = new ContentValues();
        
        result.put(sKeyAssignmentId, assignment.getAssignmentId());
        result.put(sKeyAssignmentType, assignment.getAssignmentType().toString());
        result.put(sKeyAssignmentName, assignment.getAssignmentName());
        result.put(sKeyModuleId, assignment.getModuleId());
        result.put(sKeyStatus, assignment.getStatus().toString());
        result.put(sKeyExpirationDate, assignment.getExpirationDate());
        
        return result;
    }
    
    /**
     * Rebuilds through the six-argument constructor, so counts, state and key stay unset. valueOf
     * needs an exact constant name: a row holding LEARNING gives AssignmentType.LEARNING, while
     * learning throws IllegalArgumentException, and a missing key gives a null that throws
     * NullPointerException.
     */
    public static Assignment unmarshall(ContentValues row)
    {
        Assignment entity = new Assignment(row.getAsString(sKeyAssignmentId), 
                AssignmentType.valueOf(row.getAsString(sKeyAssignmentType)), 
                row.getAsString(sKeyAssignmentName), 
                row.getAsString(sKeyModuleId), 
                Status.valueOf(row.getAsString(sKeyStatus)), 
                row.getAsString(sKeyExpirationDate));
        
        return entity;
    }
    
    /**
     * Full row for insert, with user, round, state, download progress, curriculum id and key; the
     * counts, chart flag and timestamps that createFromCursor reads are not part of it.
     */
    public static ContentValues getValues(Assignment assignment)
    {
        ContentValues row = new ContentValues();
        
        row.put("user_id", assignment.userId);        
        row.put("assignment_id", assignment.getAssignmentId());
        row.put("assignment_type", assignment.getAssignmentType().toString());
        row.put("round", assignment.round);
        row.put("module_id", assignment.getModuleId());
        row.put("status", assignment.getStatus().toString());
        row.put("expiration_date", assignment.getExpirationDate());       
        row.put("state", assignment.state);
        row.put("download_progress",assignment.downloadProgress);
        row.put("curriculum_id", assignment.curriculumId);
        row.put("assignment_key", assignment.assignmentKey);
        
        return row;
    }
    
    /**
     * Narrower row for updates: it leaves out user_id, round, state, download_progress and
     * curriculum_id, so an SQL update with it keeps the stored values of those columns.
     */
    public static ContentValues getUpdateValues(Assignment assignment)
    {
        ContentValues row = new ContentValues();
        
        row.put("assignment_id", assignment.getAssignmentId());
        row.put("assignment_type", assignment.getAssignmentType().toString());
        row.put("module_id", assignment.getModuleId());
        row.put("status", assignment.getStatus().toString());
        row.put("expiration_date", assignment.getExpirationDate());
        row.put("assignment_key", assignment.assignmentKey);
        
        return row;
    }    

    /**
     * A null cursor gives null. The cursor must sit on a row whose projection has every column
     * named here: getColumnIndex returns -1 for an absent column, and reading index -1 fails.
     * Name, description and parent id stay null.
     */
    public static Assignment createFromCursor(Cursor cursor)
    {
        Assignment entity = null;
        
        if (cursor != null)
        {
            entity = new Assignment();
            entity.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
            entity.setAssignmentId(cursor.getString(cursor.getColumnIndex("assignment_id")));
            entity.setAssignmentType(AssignmentType.valueOf(cursor.getString(cursor.getColumnIndex("assignment_type"))));
            entity.setModuleId(cursor.getString(cursor.getColumnIndex("module_id")));
            entity.setStatus(Status.valueOf(cursor.getString(cursor.getColumnIndex("status"))));
            entity.setExpirationDate(cursor.getString(cursor.getColumnIndex("expiration_date")));
            entity.state = cursor.getInt(cursor.getColumnIndex("state"));
            entity.round = cursor.getInt(cursor.getColumnIndex("round"));  
            entity.downloadProgress = cursor.getInt(cursor.getColumnIndex("download_progress"));
            entity.hasChartData = cursor.getInt(cursor.getColumnIndex("has_chart_data")) > 0;
            entity.totalLearningUnitCount = cursor.getInt(cursor.getColumnIndex("total_learning_units"));
            entity.twiceCorrectCount = cursor.getInt(cursor.getColumnIndex("twice_correct"));
            entity.onceCorrectCount = cursor.getInt(cursor.getColumnIndex("once_correct"));
            entity.inCorrectCount = cursor.getInt(cursor.getColumnIndex("incorrect"));
            entity.unseenCount = cursor.getInt(cursor.getColumnIndex("unseen"));
            entity.inProgressCount = cursor.getInt(cursor.getColumnIndex("in_progress"));
            entity.algorithmRequiresTwiceCorrect = cursor.getInt(cursor.getColumnIndex("algorithm"));
            entity.curriculumId = cursor.getString(cursor.getColumnIndex("curriculum_id"));
            entity.start_assignment_timestamp = cursor.getLong(cursor.getColumnIndex("start_assignment_timestamp"));
            entity.end_assignment_timestamp = cursor.getLong(cursor.getColumnIndex("end_assignment_timestamp"));
            entity.assignmentKey = cursor.getString(cursor.getColumnIndex("assignment_key"));
         }
        
        return entity;
    }
    
    /**
     * For rows that carry curriculum name, description and parent id; counts, chart flag and
     * algorithm stay 0 or false, and both timestamps stay null.
     */
    public static Assignment createFromViewCursor(Cursor cursor)
    {
        Assignment entity = null;
        
        if (cursor != null)
        {
            entity = new Assignment();
            entity.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
            entity.setAssignmentId(cursor.getString(cursor.getColumnIndex("assignment_id")));
            entity.setAssignmentType(AssignmentType.valueOf(cursor.getString(cursor.getColumnIndex("assignment_type"))));
            entity.setModuleId(cursor.getString(cursor.getColumnIndex("module_id")));
            entity.setStatus(Status.valueOf(cursor.getString(cursor.getColumnIndex("status"))));
            entity.setExpirationDate(cursor.getString(cursor.getColumnIndex("expiration_date")));
            entity.curriculumDescription = cursor.getString(cursor.getColumnIndex("description"));
            entity.state = cursor.getInt(cursor.getColumnIndex("state"));
            entity.curriculumName = cursor.getString(cursor.getColumnIndex("name"));
            entity.round = cursor.getInt(cursor.getColumnIndex("round")); 
            entity.downloadProgress = cursor.getInt(cursor.getColumnIndex("download_progress"));
            entity.curriculumParentId = cursor.getString(cursor.getColumnIndex("parent_id"));
            entity.curriculumId = cursor.getString(cursor.getColumnIndex("curriculum_id"));
            entity.assignmentKey = cursor.getString(cursor.getColumnIndex("assignment_key"));
          }
        
        return entity;
    }

    /**
     * Reads the same columns as createFromCursor plus name and description, without the
     * timestamps; unlike the other readers it has no null check, so the cursor must be non-null.
     */
    public static Assignment createFromAssigmentCurriculumCursor(Cursor cursor)
    {
        Assignment entity = null;
        
        entity = new Assignment();
        
        entity.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
        entity.setAssignmentId(cursor.getString(cursor.getColumnIndex("assignment_id")));
        entity.setAssignmentType(AssignmentType.valueOf(cursor.getString(cursor.getColumnIndex("assignment_type"))));
        entity.setModuleId(cursor.getString(cursor.getColumnIndex("module_id")));
        entity.setStatus(Status.valueOf(cursor.getString(cursor.getColumnIndex("status"))));
        entity.setExpirationDate(cursor.getString(cursor.getColumnIndex("expiration_date")));
        entity.state = cursor.getInt(cursor.getColumnIndex("state"));
        entity.round = cursor.getInt(cursor.getColumnIndex("round"));  
        entity.downloadProgress = cursor.getInt(cursor.getColumnIndex("download_progress"));
        entity.hasChartData = cursor.getInt(cursor.getColumnIndex("has_chart_data")) > 0;
        entity.totalLearningUnitCount = cursor.getInt(cursor.getColumnIndex("total_learning_units"));
        entity.twiceCorrectCount = cursor.getInt(cursor.getColumnIndex("twice_correct"));
        entity.onceCorrectCount = cursor.getInt(cursor.getColumnIndex("once_correct"));
        entity.inCorrectCount = cursor.getInt(cursor.getColumnIndex("incorrect"));
        entity.unseenCount = cursor.getInt(cursor.getColumnIndex("unseen"));
        entity.inProgressCount = cursor.getInt(cursor.getColumnIndex("in_progress"));
        entity.algorithmRequiresTwiceCorrect = cursor.getInt(cursor.getColumnIndex("algorithm"));
        entity.curriculumId = cursor.getString(cursor.getColumnIndex("curriculum_id"));
        entity.curriculumDescription = cursor.getString(cursor.getColumnIndex("description"));
        entity.curriculumName = cursor.getString(cursor.getColumnIndex("name"));
        entity.assignmentKey = cursor.getString(cursor.getColumnIndex("assignment_key"));

        return entity;
    }
    
    
    public boolean getResumeDownloadTracking()
    {
        return mResumeDownloadTracking;
    }
    
    public void setResumeDownloadTracking(boolean checked)
    {
        mResumeDownloadTracking = checked;
    }
    
    /**
     * Treats both timestamps as milliseconds and divides by 3,600,000 with long integer division,
     * dropping partial hours: start 0 and end 5,400,000 give 1, and an end before the start gives
     * a negative count. The int product 1000*60*60 fits in an int.
     */
    public long getAssignmentHours() 
    {
    	return (this.end_assignment_timestamp - this.start_assignment_timestamp) / (1000*60*60);
    }
    
}
