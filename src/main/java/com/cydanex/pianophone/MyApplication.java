/*
 * Sets up the Parse client once when the app process starts, before any activity or adapter runs a
 * query.
 */
package com.cydanex.pianophone;

import android.app.Application;

import com.parse.Parse;

public class MyApplication extends Application{
    @Override
    public void onCreate() {
        super.onCreate();
        // The server comes from the parse_server setting.
        Parse.initialize(new Parse.Configuration.Builder(this).applicationId("YOUR_PARSE_APPLICATION_ID")
                .clientKey("YOUR_PARSE_CLIENT_KEY").server(getString(R.string.parse_server)).build());
    }
}
