/*
 * Registers an activity with the router as module "user", path "main"; onCreate only calls super.
 */
package com.ralvario.moduleuser;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvario.annotation.RegisterRouter;

@RegisterRouter(module = "user",path = "main")
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
   }
}
