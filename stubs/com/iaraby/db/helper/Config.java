// Stand-in for the iaraby db-helper library (not served by any registry): name, version and context of a database shipped in assets.
package com.iaraby.db.helper;

import android.content.Context;

public class Config {
    final String name;
    final int version;
    final Context context;

    public Config(String name, int version, Context context) {
        this.name = name;
        this.version = version;
        this.context = context;
    }
}
