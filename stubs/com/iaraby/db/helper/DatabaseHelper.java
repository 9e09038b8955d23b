// Stand-in for the iaraby db-helper library (not served by any registry): copies assets/NAME to the database path once, then opens it.
package com.iaraby.db.helper;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {
    private final Config config;

    public DatabaseHelper(Config config) {
        super(config.context, config.name, null, config.version);
        this.config = config;
    }

    public void createDatabase() throws IOException {
        File file = config.context.getDatabasePath(config.name);
        if (file.exists()) {
            return;
        }
        file.getParentFile().mkdirs();
        // copied beside it first, so a broken copy is never taken for the database
        File tmp = new File(file.getPath() + ".tmp");
        InputStream in = config.context.getAssets().open(config.name);
        try {
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot create " + file);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
