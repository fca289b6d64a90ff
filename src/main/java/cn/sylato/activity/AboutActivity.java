/*
 * Fills the about screen with its title and, through the about_version string, the installed
 * package's versionName.
 */
package cn.sylato.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;

/**
 * About the app: its name and installed version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.my_about));
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be found, the version line is formatted with an empty
            // version.
            version = "";
        }
        ((TextView) findViewById(R.id.version_tv)).setText(getString(R.string.about_version, version));
    }
}
