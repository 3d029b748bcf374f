/*
 * Keeps one screen at a time in the container view. onCreate wires all four buttons to onClick,
 * which maps the tapped view's id to a newly built fragment. showScreen then puts that fragment in
 * place of whatever the container holds.
 */
package vn.prirovia.apps.smart.compass;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import vn.prirovia.apps.smart.compass.fragment.GpsFragment;
import vn.prirovia.apps.smart.compass.fragment.MapFragment;
import vn.prirovia.apps.smart.compass.fragment.SettingsFragment;
import vn.prirovia.apps.smart.compass.fragment.WeatherFragment;

/**
 * Hosts the four screens under a row of buttons; each tap shows a new fragment of its screen.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_gps).setOnClickListener(this);
        findViewById(R.id.btn_weather).setOnClickListener(this);
        findViewById(R.id.btn_map).setOnClickListener(this);
        findViewById(R.id.btn_settings).setOnClickListener(this);
        // This runs only on a first start. After a recreation the fragment manager restores the
        // screen that was showing, and adding a GPS screen here would replace it.
        if (savedInstanceState == null) {
            showScreen(new GpsFragment());
        }
    }

    private void showScreen(Fragment fragment) {
        // replace removes the fragment in the container and adds the new one. commit only
        // schedules the change for a later pass of the main looper, which is why the tests idle
        // the looper after a click before looking the fragment up.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        // Tapping the button of the screen already shown still builds a fresh fragment, so that
        // screen starts over. Any other id reaches default and does nothing.
        switch (v.getId()) {
            case R.id.btn_gps:
                showScreen(new GpsFragment());
                break;
            case R.id.btn_weather:
                showScreen(new WeatherFragment());
                break;
            case R.id.btn_map:
                showScreen(new MapFragment());
                break;
            case R.id.btn_settings:
                showScreen(new SettingsFragment());
                break;
            default:
                break;
        }
    }
}
