package com.telnelio.provider;

import android.content.Context;

import org.droidparts.AbstractDependencyProvider;
import org.droidparts.persist.sql.AbstractDBOpenHelper;

/**
 * Hands the app's database to droidparts, whose entity managers read and write through it. Named
 * in the manifest's droidparts_dependency_provider meta-data.
 */
public class DependencyProvider extends AbstractDependencyProvider {

    private final DBOpenHelper mDBOpenHelper;

    public DependencyProvider(Context context) {
        super(context);
        mDBOpenHelper = new DBOpenHelper(context);
    }

    @Override
    public AbstractDBOpenHelper getDBOpenHelper() {
        return mDBOpenHelper;
    }
}
