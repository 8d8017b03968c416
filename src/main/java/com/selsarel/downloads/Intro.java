/*
 * Lays out activity_intro and wires its button. Finishing right after starting SearchActivity
 * keeps this screen off the back stack, so leaving the list does not return here.
 */
package com.selsarel.downloads;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Shown when read access to storage is refused. Its button opens SearchActivity again, which asks
 * for the permission again.
 */
public class Intro extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.introButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intro.this, SearchActivity.class));
                finish();
            }
        });
    }
}
