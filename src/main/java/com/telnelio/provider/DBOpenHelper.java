/*
 * Opens the app's SQLite database with the file name and version from DB and creates one table for
 * each listed resource class on first use. When an install's stored version is lower than
 * DB.VERSION, the upgrade path does not migrate: it drops the tables, rebuilds the empty schema,
 * sets the upgrade flag and logs out through Preferences.
 */
package com.telnelio.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telnelio.data.rest.AnswerHistoryResource;
import com.telnelio.data.rest.AnswerResource;
import com.telnelio.data.rest.AnswerResponseResource;
import com.telnelio.data.rest.AssessmentReviewResource;
import com.telnelio.data.rest.AuthenticationResource;
import com.telnelio.data.rest.CourseCurriculumResource;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.CustomizationResource;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.MetricsResource;
import com.telnelio.data.rest.PublishedAnswerResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.data.rest.PublishedLearningUnitResource;
import com.telnelio.data.rest.PublishedQuestionResource;
import com.telnelio.data.rest.QuestionResource;
import com.telnelio.data.rest.QuestionResponseResource;
import com.telnelio.data.rest.RoundResource;
import com.telnelio.data.rest.UserContextResource;
import com.telnelio.utils.Preferences;

import org.droidparts.persist.sql.AbstractDBOpenHelper;

public class DBOpenHelper extends AbstractDBOpenHelper {

    public DBOpenHelper(Context context) {
        super(context, DB.FILE, DB.VERSION);
    }

    @Override
    protected void onCreateTables(SQLiteDatabase database) {
        // Each class listed here gets a table. A newly persisted resource must be added here, and
        // DB.VERSION raised, before existing installs get its table.
        createTables(database, AuthenticationResource.class, UserContextResource.class, CourseResource.class,
                CourseCurriculumResource.class, DisplayCurriculumResource.class, DisplayAssignmentResource.class,
                PublishedCurriculumResource.class, PublishedQuestionResource.class, PublishedLearningUnitResource.class,
                PublishedAnswerResource.class, RoundResource.class, QuestionResource.class, AnswerResource.class,
                QuestionResponseResource.class, AnswerResponseResource.class, AssessmentReviewResource.class,
                MetricsResource.class, AnswerHistoryResource.class, CustomizationResource.class);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // An install at version 1 opened with VERSION 2 loses every cached row before onCreate
        // rebuilds the tables.
        dropTables(database);
        onCreate(database);
        Preferences.setAppUpgraded(getContext(), true);
        // The authentication and user-context tables are among those just emptied, so the stored
        // login is cleared as well.
        Preferences.logout(getContext());
    }

}
