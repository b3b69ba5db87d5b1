/*
 * Shows a single-choice list of screen modes built from three parallel resource arrays (names,
 * codes and images) and returns the tapped mode's code to the caller. onCreate reads the current
 * mode from the launching intent and builds the items with that one marked checked. It hands the
 * same list to ScreenModeOptionsAdapter. A tap looks the item up by position in that list, sets
 * RESULT_OK with the code under "SCREENMODE", and finishes.
 */
package com.pelmenix.sipphone.meeting;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelmenix.sipphone.R;

import java.util.ArrayList;
import java.util.List;

public class ScreenModeActivity extends ListActivity {
    public String[] arrScreenModeNames, arrScreenModeCodes;
    private List<ScreenOptionItem> screenmodeList;
    private TypedArray imgs;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screenmode);
        Intent intent = getIntent();
        int nScreenMode = 0;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // The incoming mode is 1-based while list positions are 0-based, so a mode of 2 checks
            // the item at index 1. With no extras, index 0 is checked.
            nScreenMode = (Integer) extras.get("SELECTED_SCREENMODE") - 1;
        }
        populateScreenModeList(nScreenMode);
        ArrayAdapter<ScreenOptionItem> adapter = new ScreenModeOptionsAdapter(this,
                screenmodeList);
        setListAdapter(adapter);
        ListView listview = getListView();
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Positions index screenmodeList directly, which holds because the adapter was built from
        // that same list.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                ScreenOptionItem c = screenmodeList.get(position);
                Intent returnIntent = new Intent();
                // The result is the String from screenmode_codes, not the Integer that came in.
                returnIntent.putExtra("SCREENMODE", c.getCode());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    /**
     * Names and images are indexed by the code position, so both arrays need at least as many
     * entries as screenmode_codes.
     */
    private void populateScreenModeList(int selected) {
        screenmodeList = new ArrayList<ScreenOptionItem>();

        arrScreenModeNames = getResources().getStringArray(R.array.screenmode_names);
        arrScreenModeCodes = getResources().getStringArray(R.array.screenmode_codes);

        imgs = getResources().obtainTypedArray(R.array.screenmode_images);
        for (int i = 0; i < arrScreenModeCodes.length; i++)
            screenmodeList.add(new ScreenOptionItem(arrScreenModeNames[i],
                    arrScreenModeCodes[i], imgs.getDrawable(i), i == selected));
        // All drawables are read: the typed array is recycled, however the screen is left.
        imgs.recycle();
    }
    /**
     * One row of the list; checked marks the mode that was current on entry.
     */
    public class ScreenOptionItem {
        private String name;
        private String code;
        private Drawable image;
        private boolean checked = false;

        public ScreenOptionItem(String name, String code, Drawable img,
                                boolean checked) {
            this.name = name;
            this.code = code;
            image = img;
            this.checked = checked;

        }

        public String getName() {
            return name;
        }

        public Drawable getImage() {
            return image;
        }

        public String getCode() {
            return code;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
