/*
 * Gives the SQLite database's file name and the schema version the open helper checks.
 */
package com.telnelio.provider;

public interface DB extends org.droidparts.contract.DB {

    String FILE = "kf.sqlite";
    int VERSION = 2;
}
