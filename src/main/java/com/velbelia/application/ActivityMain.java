/*
 * Hosts the game's single screen. On creation it inflates the layout and places a GLSurfaceView in
 * the mainGame frame; in debug mode it shows a Start button instead, which creates the view when
 * tapped. Every lifecycle, back-press and activity-result event is handed to the ModuleManager
 * singleton. Pause and resume also reach the GL view, when it exists, and then the Native layer,
 * after the modules. The current instance is published in a static field from onCreate until
 * onDestroy.
 */
package com.velbelia.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velbelia.modules.ModuleManager;
import com.eightfloor.piratesolitaire3.paymium.mob.R;

import unnamed._7723;
import unnamed.u5104;

public class ActivityMain extends Activity
{
  /**
   * Set in onCreate and cleared in onDestroy, so readers outside that span see null.
   */
  public static volatile  ActivityMain mActivity = null;
  private static          boolean      mIsDebugMode = false;
  private                 GLSurfaceView mGLSurfaceView;


  /**
   * Builds a centred Start button. The GL surface is created only once the button is tapped, and
   * debug mode is switched off at the same time.
   */
  private void onInitializeDebugMode()
  {
    final float                  scale;
    final RelativeLayout.LayoutParams layoutParams;
    final Button                      start;




    scale        = getResources().getDisplayMetrics().density;
    // Converts 200 by 80 dp to pixels, rounding to nearest. At density 2.0 the button is 400 by
    // 160 px.
    layoutParams = new RelativeLayout.LayoutParams((int) (200 * scale + 0.5f),(int) (80 * scale + 0.5f));
    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL  , RelativeLayout.TRUE);
    start = new Button(this);
    start.setLayoutParams(layoutParams);
    start.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        mIsDebugMode = false;
        start.setVisibility(View.GONE);
        onInitializeGLSurfaceView();
      }
    });
    start.setText("Start");
    ((RelativeLayout) findViewById(R.id.mainRoot)).addView(start);
  }

  private void onInitializeGLSurfaceView()
  {
    // In debug mode this field stays null until here, which is why onPause and onResume check it.
    mGLSurfaceView = new GLSurfaceView(this);
    ((FrameLayout) findViewById(R.id.mainGame)).addView(mGLSurfaceView);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    final ModuleManager instance;



    instance = ModuleManager.instance();
    // Modules get the result first. The framework default runs only when none reports it as
    // handled.
    if (instance.onActivityResult(requestCode, resultCode, data) == false)
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    final ModuleManager instance;



    instance = ModuleManager.instance();
    // A module can consume the back press. Otherwise the default behaviour runs.
    if (instance.onBackPressed() == false)
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    final ModuleManager instance;

    u5104.三(this);
    super.onCreate(savedInstanceState);
    _7723.toast(this);
    mActivity      = this;
    mGLSurfaceView = null;
    // The layout must be set before either init path looks up mainRoot or mainGame.
    setContentView(R.layout.activity_main);
    if (mIsDebugMode == true)
    onInitializeDebugMode();
    else
    onInitializeGLSurfaceView();
    instance = ModuleManager.instance();
    // Modules are created after the view hierarchy and the GL surface (or the Start button)
    // already exist.
    instance.onCreate(this,savedInstanceState);
  }

  @Override
  protected void onDestroy()
  {
    final ModuleManager instance;



    super.onDestroy();
    instance = ModuleManager.instance();
    instance.onDestroy();
    mActivity      = null;
    mGLSurfaceView = null;
  }

  @Override
  protected void onPause()
  {
    final ModuleManager instance;



    super.onPause();
    instance = ModuleManager.instance();
    instance.onPause();
    // Stays null in debug mode until Start is tapped.
    if (mGLSurfaceView != null)
    mGLSurfaceView.onPause();
    Native.OnPause();
  }

  @Override
  protected void onResume()
  {
    final ModuleManager instance;



    super.onResume();
    instance = ModuleManager.instance();
    instance.onResume();
    if (mGLSurfaceView != null)
    mGLSurfaceView.onResume();
    Native.OnResume();
  }

  @Override
  protected void onStart()
  {
    final ModuleManager instance;



    super.onStart();
    instance = ModuleManager.instance();
    instance.onStart();
  }

  @Override
  protected void onStop()
  {
    final ModuleManager instance;



    super.onStop();
    instance = ModuleManager.instance();
    instance.onStop();
  }
}
