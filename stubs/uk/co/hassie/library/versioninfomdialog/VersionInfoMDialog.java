// Stand-in for the VersionInfoMDialog library (not served by any registry): a dialog with the app name, version and copyright.
package uk.co.hassie.library.versioninfomdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class VersionInfoMDialog {

    public static class Builder {
        private final Context context;
        private int copyrightText;
        private int versionPrefix;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCopyrightText(int copyrightText) {
            this.copyrightText = copyrightText;
            return this;
        }

        public Builder setVersionPrefix(int versionPrefix) {
            this.versionPrefix = versionPrefix;
            return this;
        }

        public void show() {
            PackageManager pm = context.getPackageManager();
            String version = "";
            try {
                version = pm.getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            new AlertDialog.Builder(context)
                    .setTitle(context.getApplicationInfo().loadLabel(pm))
                    .setMessage(context.getString(versionPrefix) + " " + version + "\n\n" + context.getString(copyrightText))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
