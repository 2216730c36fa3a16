package com.weldania.fi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.weldania.fi.lib.R;

public class FakeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake);

        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fake, menu);
        return true;
    }

}
