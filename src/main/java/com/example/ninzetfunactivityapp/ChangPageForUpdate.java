/*
 * Menu screen with four buttons: two open the automatic and manual label-update screens, one
 * returns to MainActivity and one ends the process. Each navigation starts its target and then
 * finishes this activity, so the menu is not left on the back stack. The action-bar up arrow takes
 * the same path to MainActivity as the return button.
 */
package com.example.ninzetfunactivityapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class ChangPageForUpdate extends AppCompatActivity {


    private Button
            bt_changauto,
            bt_changman,
            bt_printgoback4,
            bt_closeapp4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_menu);

        SysApplicationeExit.getInstance().addActivity(this);
        // Shows the up arrow; its tap reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //自動升級標籤
        bt_changauto = findViewById(R.id.bt_changautopage);
        bt_changauto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ChangPageForUpdate.this, LableDownLayout.class);
                startActivity(intent);
                // Finishing after startActivity means Back from the label screen does not return
                // to this menu.
                finish();
            }
        });


        //手動升級標籤
        bt_changman = findViewById(R.id.bt_changemanpage);
        bt_changman.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ChangPageForUpdate.this, LableDownManLayout.class);
                startActivity(intent);
                finish();
            }
        });


        //回主頁面
        bt_printgoback4 = findViewById(R.id.bt_dbackh3);
        bt_printgoback4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ChangPageForUpdate.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        //程式結束
        bt_closeapp4 = findViewById(R.id.bt_closeapp3);
        bt_closeapp4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                // finish alone would only close this screen; System.exit(0) then ends the whole
                // process, including any other activities.
                System.exit(0);
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here, and it reports true; every other item falls through
        // to the superclass.
        switch (item.getItemId()) {
            // "首頁" 按鈕回到主頁面
            case android.R.id.home: {
                Intent intent = new Intent(ChangPageForUpdate.this, MainActivity.class);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
