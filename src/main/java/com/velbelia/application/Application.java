/*
 * Process-wide setup. The native library is loaded when the class initialises. Then onCreate
 * caches the asset manager, locale language, internal and external files paths, and the OBB
 * expansion file list into public static fields. Other code reads these fields without needing a
 * Context.
 */
package com.velbelia.application;

import android.content.res.AssetManager;
import android.os.Environment;

import com.savegame.SavesRestoring;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

public class Application extends android.app.Application
{

    /**
     * Runs once when the class loads, so the library is present before onCreate or any later code
     * runs.
     */
    static
    {
        System.loadLibrary("PlayJinProject");
    }

  /**
   * These defaults hold until onCreate fills them: English, empty paths and a null OBB list.
   */
  public static volatile AssetManager mAssetManager       = null;
  public static volatile String       mLanguage           = "en";
  public static volatile String       mInternalStoragePath = "";
  public static volatile String       mExternalStoragePath = "";
  public static volatile String[]     mOBBList             = null;


  private void getAssetManager()
  {
    mAssetManager = getAssets();
  }

  private void getExternalStoragePath()
  {
    final String state;



    state = Environment.getExternalStorageState();
    // An empty path means external storage is not mounted or has no app directory.
    if (state != null && state.equals(Environment.MEDIA_MOUNTED) == true)
    {
      final File files;



      files = getExternalFilesDir(null);
      if (files == null)
      mExternalStoragePath = "";
      else
      mExternalStoragePath = files.getAbsolutePath();
    }
    else
    mExternalStoragePath = "";
  }

  private void getInternalStoragePath()
  {
    final File files;



    files = getFilesDir();
    if (files == null)
    mInternalStoragePath = "";
    else
    mInternalStoragePath = files.getAbsolutePath();
  }

  private void getLanguage()
  {
    mLanguage = Locale.getDefault().getLanguage();
  }

    private void getOBBList()
    {
        final String                storage;
        final String                name;
        final File                     files;
        final File[]             fileList;
        final String                   path;
        final FilenameFilter filenameFilter;



        storage        = Environment.getExternalStorageDirectory().getAbsolutePath();
        name           = getPackageName();
        // For package p the folder scanned is <external root>/Android/obb/p/.
        path           = storage + "/Android/obb/" + name + "/";
        files          = new File(path);
        filenameFilter = new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String str)
            {
                // Only these two exact suffix casings match; for example, main.Obb is skipped.
                return (str.endsWith(".obb") || str.endsWith(".OBB"));
            }
        };
        fileList = files.listFiles(filenameFilter);
        // listFiles returns null when the folder is missing or unreadable, leaving mOBBList null.
        // An existing folder with no matches gives a zero-length array.
        if (fileList != null)
        {
            mOBBList = new String[fileList.length];
            for (int i = 0; i < fileList.length; i++)
            {
                final String str;



                str = fileList[i].getAbsolutePath();
                mOBBList[i] = str;
            }
        }
    }


  @Override
  public void onCreate()
  {
      SavesRestoring.DoSmth(this);
      super.onCreate();
      getAssetManager      ();
      getLanguage          ();
      getInternalStoragePath();
      getExternalStoragePath();
      getOBBList();

  }
}
