/*
 * Background task with no work: doInBackground always returns null.
 */
package com.zenteno.smckihnoapp.Async;

import android.os.AsyncTask;

public class AppDeleteAsync extends AsyncTask<String, Object, String> {

    @Override
    protected String doInBackground(String... strings) {
        return null;
    }
}
