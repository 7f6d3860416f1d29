package com.melvomex.magictower;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheMenu() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("New game", ((Button) activity.findViewById(R.id.new_game)).getText().toString());
        assertEquals("Read record", ((Button) activity.findViewById(R.id.read_record)).getText().toString());
        assertEquals("Settings", ((Button) activity.findViewById(R.id.setting)).getText().toString());
        assertEquals("Exit", ((Button) activity.findViewById(R.id.exit)).getText().toString());
    }
}
