/*
 * Wraps the library's DatabaseHelper for Kasir.db, version 1, using App's static context, so
 * construct it only after App.onCreate has run.
 */
package ir.lormevel.kasiralebtela;

import android.database.SQLException;

import com.iaraby.db.helper.Config;
import com.iaraby.db.helper.DatabaseHelper;

import java.io.IOException;

/**
 * Kasir.db for the reader pages, which have no activity context of their own.
 */
public class DBHandler extends DatabaseHelper {

    public DBHandler() {
        super(new Config("Kasir.db", 1, App.getContext()));
    }

    public void createDataBase() throws IOException {
        createDatabase();
    }

    public void openDataBase() throws SQLException {
        getReadableDatabase();
    }
}
