/*
 * Home screen activity that shows seven section tiles in a grid and opens handwriting practice,
 * the blackboard or a web view depending on the tile tapped. At startup a background
 * SettingsGrabber reads a cached "KEY:VALUE" settings file, refreshes it from a server at most
 * every three days, and stores ad and update flags in AppConstants and AdUtils. The worker thread
 * reports back only through the main-thread handler, which shows an offline toast, a network error
 * dialog or a single update prompt. Which ad view is set up depends on AppConstants.MMEDIA as it
 * stands when onCreate reaches that check.
 */
package com.velmedex.alphabetswriting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Home activity:
 * Shows the available sections (lines, shapes, letters, numbers, drawing, apps)
 * in a grid view, so that the user can select one of them.
 * 
 */
public class EnglishAlphabets extends SherlockActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * RefreshHandler handles all refresh events to communicate with AdView
	 */
	RefreshHandler refreshHandler;

	private AdView ad;
	private static final int EXIT = 0;
	private static final int UPDATE = 1;
	private static final int SHARE = 2;
	private static final int CACHE = 3;

	private Display display;
	/**
	 * Settings file in the external cache dir, else the internal cache dir; it stays null when
	 * neither is writable, and every reader checks for null first.
	 */
	private File settings;
	public String updateUrl;
	private boolean updatePrompted;
	private String settingsfile = "abctracing.cfg";
	/**
	 * Parallel to labels: both arrays are indexed by grid position, so they must keep the same
	 * length and order, and onItemClick relies on positions 5 and 6 being Drawing and Free Apps.
	 */
	private int[] icons = { R.drawable.lines, R.drawable.shapes,
			R.drawable.biga, R.drawable.smalla, R.drawable.numbers,
			R.drawable.drawing, R.drawable.apps };
	private String[] labels = { "Lines", "Shapes", "ABCD", "abcd", "1234",
			"Drawing", "Free Apps" };
	private GridView gridView;

	/**
	 * Created with the no-argument Handler constructor during activity construction, so it is
	 * bound to the main thread's looper; the settings thread posts codes here because toasts and
	 * dialogs must be shown on the UI thread. Codes: 0 offline toast, 1 error dialog, 10 update
	 * prompt.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(
						EnglishAlphabets.this,
						"Unable to retrieve data from server, currently showing offline data only",
						15).show();
				break;

			case 1:
				displayErrorMessage();
				break;
			case 10:
				// Both the startup read and the re-read after a download can ask; one prompt does.
				if (!updatePrompted) {
					updatePrompted = true;
					updateApp();
				}

			default:
				break;
			}
		};

	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so the inflated views
		// pick it up.
		setTheme(SampleList.THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);
		gridView = (GridView) findViewById(R.id.home_grid);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.bg_banner));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("My Play School");

		try {
			// The tag comes from whichever layout variant was inflated; a missing tag makes
			// getTag() return null, the resulting exception is swallowed, and both screen flags
			// keep their current values.
			if (gridView.getTag().equals("small")) {
				AppConstants.SMALL_SCREEN = true;
			} else if (gridView.getTag().equals("large")) {
				AppConstants.LARGE_SCREEN = true;
			}

		} catch (Exception e) {
			// Ignore
		}

		// The memory cache has to exist before onResume installs the adapter, whose getView reads
		// and fills it.
		ImageUtilities.initMemCache(getApplicationContext());
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        File root = getExternalCacheDir();
        if (root != null && root.canWrite()) {
            settings = new File(root, settingsfile);
        } else {
            root = getCacheDir();
            if (root != null && root.canWrite()) {
                settings = new File(root, settingsfile);
            }

        }
        
        // Runs concurrently with the rest of onCreate, so the MMEDIA value checked just below may
        // still be the one from before this run's settings parse.
        new Thread(new SettingsGrabber(true)).start();
		ad = (AdView) findViewById(R.id.ad);
		if (AppConstants.MMEDIA) {
			AdUtils.setAdSize(this, ad);
			AdUtils.initMMAdView(this);
			// refreshHandler is only created on this branch, which is why onResume and onPause
			// test it for null.
			refreshHandler = new RefreshHandler(AdUtils.mmAdView);
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					AdUtils.initAdMobView(ad);
				}
			});
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// A fresh adapter on each resume is cheap because tile bitmaps are served from the memory
		// cache after the first build.
		gridView.setAdapter(new HomeImageAdapter(this));
		gridView.setOnItemClickListener(this);
		if (refreshHandler != null) {
			refreshHandler.onResume();
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (refreshHandler != null) {
			refreshHandler.onPause();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Share")
		.setIcon(
				R.drawable.ic_share)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Items are matched by title text, so the check must use the same string passed to
		// menu.add; any other item, including the home button, is consumed with no action.
		if (item.getTitle().equals("Share")) {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, getResources()
					.getString(R.string.app_name));
			i.putExtra(Intent.EXTRA_TEXT, getResources()
					.getString(R.string.share_msg));
			startActivity(Intent.createChooser(i, getResources().getString(
					R.string.app_name)));
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Displays warning message when there is network connectivity issue.
	 */
	public void displayErrorMessage() {

		// Not cancelable, so the user must press OK; the empty listener only lets the button
		// dismiss the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Unable to connect to network. Please check network settings")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		AlertDialog alert = builder.create();

		alert.show();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped position is recorded before any launch, whichever branch is taken.
		AppConstants.SELECTED_INDEX = position;
		if (position == 5) {
			Intent i = new Intent(getApplicationContext(), BlackBoard.class);
			startActivity(i);
		} else if (position == 60) {
			try {
				getPackageManager().getApplicationInfo(
						"com.velmedex.dotsandcoloring", 0);
				Intent launchIntent = getPackageManager()
						.getLaunchIntentForPackage(
								"com.velmedex.dotsandcoloring");
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(launchIntent);

			} catch (PackageManager.NameNotFoundException e) {
				try {

					Intent myIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(getResources().getString(R.string.dots)));
					startActivity(myIntent);
				} catch (Exception e1) {
					Intent i = new Intent(this, MyWebView.class);
					startActivity(i);
				}

			}

		} else if (position == 6) {
			Intent i = new Intent(this, MyWebView.class);
			startActivity(i);
		} else {
			// Positions 0 to 4 (Lines, Shapes, ABCD, abcd, 1234) all open HandWriting, with
			// selectedIndex reset to 0 each time.
			AppConstants.selectedIndex = 0;
			Intent i = new Intent(getApplicationContext(), HandWriting.class);
			startActivity(i);
		}
	}

	public class HomeImageAdapter extends BaseAdapter {
		Context mContext;

		public HomeImageAdapter(Context context) {
			mContext = context;
		}

		/**
		 * Seven tiles, one per entry of icons; labels is read with the same position.
		 */
		public int getCount() {
			return icons.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = null;

			if (convertView == null) {
				itemView = getLayoutInflater().inflate(R.layout.grid_item, null);
			} else {
				itemView = convertView;
			}

			TextView tv = (TextView) itemView.findViewById(R.id.grid_item_text);
			tv.setText(labels[position]);

			DisplayMetrics metrics = mContext.getResources()
					.getDisplayMetrics();
			// Scale factor relative to the 160 dpi baseline: on a 320 dpi screen dp is 2.0, giving
			// a 180 x 240 pixel cover.
			float dp = metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
			int coverWidth = (int) (90f * dp);
			int coverHeight = (int) (120f * dp);

			ImageView iv = (ImageView) itemView.findViewById(R.id.grid_item_image);
			// The cache key is built from the drawable resource id, so each tile's cover is
			// decoded and built once and reused across getView calls and adapters.
			Bitmap bitmap = ImageUtilities.getBitmapFromMemCache(mContext, "item_"
					+ icons[position]);
			if (bitmap == null) {
				bitmap = ImageUtilities.createCover(mContext
						.getResources(), BitmapFactory.decodeResource(mContext
						.getResources(), icons[position]), coverWidth,
						coverHeight);
				iv.setImageBitmap(bitmap);
				ImageUtilities.addBitmapToMemoryCache("item_" + icons[position],
						bitmap);
			} else {
				iv.setImageBitmap(bitmap);
			}
			return itemView;
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(this, MyWebView.class);
		startActivity(intent);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For Back the whole process is killed, so leaving the home screen ends the app instead of
		// returning to an earlier activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				android.os.Process.killProcess(android.os.Process.myPid());
			} catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	public class SettingsGrabber implements Runnable {
		String tempVal;
		private int retryCount = 5;
		private boolean parsedSuccessfully = false;
		boolean offlineFileAvailable;

		public SettingsGrabber(boolean offlineFileAvailable) {
			this.offlineFileAvailable = offlineFileAvailable;
		}

		@Override
		public void run() {
			// The local file is parsed first so cached values apply even when the download is
			// skipped or fails; LOADED is set afterwards whatever the outcome.
			parseDocument();
			if (settings != null) {
				downloadSettings();
			}
			AppConstants.LOADED = true;
		}

		private void parseDocument() {
			try {
				if (settings != null && settings.exists()) {
					BufferedReader myreader = new BufferedReader(
							new FileReader(settings));
					String aDataRow = "";
					while ((aDataRow = myreader.readLine()) != null) {
						// A line is used only if splitting on ':' gives exactly two parts, so a
						// value containing a colon, or a blank line, is ignored; keys and values
						// are case-sensitive, and any value other than TRUE sets the flag to
						// false.
						String[] tagValue = aDataRow.split(":");
						if (tagValue.length == 2) {
							if (tagValue[0].equals("CHILD_DIRECTED")) {
								if(tagValue[1].equals("TRUE")) {
									AppConstants.CHILD_DIRECTED = true;
								} else {
									AppConstants.CHILD_DIRECTED = false;
								}
							} else if (tagValue[0].equals("MMEDIA")) {
								if(tagValue[1].equals("TRUE")) {
									AppConstants.MMEDIA = true;
								} else {
									AppConstants.MMEDIA = false;
								}
							} else if (tagValue[0].equals("MMEDIA_ID")) {
								// NO keeps the current AdUtils.MMID; any other trimmed value
								// replaces it.
								if (!tagValue[1].trim().equals("NO")) {
									AdUtils.MMID = tagValue[1].trim();
								}
							} else if (tagValue[0].equals("VERSION")) {
								try {
									int version = getPackageManager()
											.getPackageInfo(getPackageName(), 0).versionCode;
									// version codes per store: googleplay-amazon-samsung
									tagValue = tagValue[1].split("-");
									// Cleared first so updateUrl is non-null only when this line
									// found a newer version for the configured store; an unknown
									// store_name leaves it null.
									updateUrl = null;
									if(getResources().getString(R.string.store_name).equals("samsung")) {
										if (Integer.parseInt(tagValue[2]) > version) {
											updateUrl = "samsungapps://ProductDetail/"+ getPackageName();
											handler.sendEmptyMessage(10);
										}	
									} else if(getResources().getString(R.string.store_name).equals("googleplay")){
										if (Integer.parseInt(tagValue[0]) > version) {
											updateUrl = "market://details?id="+ getPackageName();
											handler.sendEmptyMessage(10);
										}
									} else if(getResources().getString(R.string.store_name).equals("amazon")){
										if (Integer.parseInt(tagValue[1]) > version) {
											updateUrl = "amzn://apps/android?p="+ getPackageName();
											handler.sendEmptyMessage(10);
										}
									}
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}catch (Exception e) {
								e.printStackTrace();
							}
							}
						}
					}
					myreader.close();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		private boolean downloadSettings() {
			boolean result = false;
			// the cached settings file is refreshed at most every three days
			if (settings.exists()
					&& settings.lastModified() > (System.currentTimeMillis() - (DateUtils.DAY_IN_MILLIS * 3))) {
				// Reached when the file was modified less than three days ago. Nothing is fetched,
				// so the method reports false.
				return result;
			} else {
				try {

					URL settingsUrl = new URL(
							"https://apps.example/kc/abctracing_m.cfg");

					HttpURLConnection conn = (HttpURLConnection) settingsUrl
							.openConnection();
					if (conn != null) {
						conn.setDoInput(true);
						conn.connect();
						// Only a positive declared length is written; an unknown length (-1) or
						// empty body leaves the old file in place and the method returns false.
						int length = conn.getContentLength();
						if (length > 0) {
							BufferedInputStream bis = new BufferedInputStream(
									conn.getInputStream());

							// The file is overwritten, which also resets lastModified and so
							// restarts the three-day wait.
							FileOutputStream fos = new FileOutputStream(
									settings);
							byte[] buffer = new byte[1024];

							int count = 0;
							while ((count = bis.read(buffer, 0, buffer.length)) != -1) {
								fos.write(buffer, 0, count);
							}
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							fos.close();
							bis.close();
							result = true;
							// Re-parsed so freshly downloaded values take effect in this session;
							// a second update request is absorbed by updatePrompted.
							parseDocument();
						}
						conn.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
					// With the true passed from onCreate, a failed connection shows the
					// offline-data toast rather than the error dialog.
					handler.sendEmptyMessage(offlineFileAvailable ? 0 : 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		}
	}
	
	protected void updateApp() {
		// Copied at dialog creation so the Yes button uses the URL that triggered this prompt.
		final String url = updateUrl;
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(
				"Application Update available. Do you want to update now?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									// If no installed app handles the store scheme, startActivity
									// throws and the web view is opened instead.
									startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
								} catch (Exception e) {
									startActivity(new Intent(EnglishAlphabets.this,MyWebView.class));
								}

							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = dialog.create();
		alert.setTitle(getResources().getString(R.string.app_name));
		alert.show();

	}
}
